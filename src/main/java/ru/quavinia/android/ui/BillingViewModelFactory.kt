/*
 * Lets ViewModelProvider build a BillingViewModel with its context, repository and preferences,
 * which a default factory could not supply. A requested class that is neither BillingViewModel nor
 * a supertype of it fails with IllegalArgumentException.
 */
package ru.quavinia.android.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.quavinia.android.utils.AppPreferences

class BillingViewModelFactory(
    private val context: Context,
    private val webBillingRepository: WebBillingRepository,
    private val preferences: AppPreferences) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BillingViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BillingViewModel(context, webBillingRepository, preferences) as T

        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }



}
