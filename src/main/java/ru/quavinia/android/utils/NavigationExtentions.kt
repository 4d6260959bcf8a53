package ru.quavinia.android.utils

import android.content.Intent
import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.quavinia.android.ui.navigation.NavigationViewModel

/**
 * Gives every bottom item its own NavHostFragment with one of the graphs (in menu order; each
 * graph's id is its item's id). Switching items detaches the shown host and attaches the chosen
 * one, so each tab keeps its own back stack. The live data holds the shown tab's controller.
 * Selecting the shown item again asks the shown tab to reload (the view model's refresh event).
 * A navigation deep link in the intent selects the tab whose graph handles it.
 */
fun BottomNavigationView.setupWithNavController(
    viewModel: NavigationViewModel,
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val tagByGraphId = SparseArray<String>()
    val selectedController = MutableLiveData<NavController>()

    navGraphIds.forEachIndexed { index, graphResId ->
        val tag = "bottomNavigation#$index"
        val host = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
            ?: NavHostFragment.create(graphResId).also {
                fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
            }
        val graphId = host.navController.graph.id
        tagByGraphId.put(graphId, tag)
        val transaction = fragmentManager.beginTransaction()
        if (graphId == selectedItemId) {
            selectedController.value = host.navController
            transaction.attach(host).setPrimaryNavigationFragment(host)
        } else {
            transaction.detach(host)
        }
        transaction.commitNow()
    }

    var selectedTag = tagByGraphId[selectedItemId]
    setOnNavigationItemSelectedListener { item ->
        val newTag = tagByGraphId[item.itemId]
        if (fragmentManager.isStateSaved || newTag == null) {
            false
        } else {
            if (newTag != selectedTag) {
                val shown = fragmentManager.findFragmentByTag(selectedTag)
                val chosen = fragmentManager.findFragmentByTag(newTag) as NavHostFragment
                val transaction = fragmentManager.beginTransaction()
                if (shown != null) {
                    transaction.detach(shown)
                }
                transaction.attach(chosen)
                    .setPrimaryNavigationFragment(chosen)
                    .setReorderingAllowed(true)
                    .commit()
                selectedTag = newTag
                selectedController.value = chosen.navController
            }
            true
        }
    }

    setOnNavigationItemReselectedListener { viewModel.refresh() }

    navGraphIds.indices.forEach { index ->
        val host = fragmentManager.findFragmentByTag("bottomNavigation#$index") as NavHostFragment
        if (host.navController.handleDeepLink(intent) && selectedItemId != host.navController.graph.id) {
            selectedItemId = host.navController.graph.id
        }
    }

    return selectedController
}
