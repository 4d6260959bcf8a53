package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.foxykeep.datadroid.requestmanager.Request;

import java.net.URI;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AuthHelper;

/**
 * Sign-in by a one-time link ("auth_key", then "back_to"): signs in with the key by request 19 and
 * goes on to back_to (a link of the site, resolved against it), or to the tab screen without one.
 * A refused key shows the server's message.
 */
public class QuickAuthActivity extends AppCompatActivity {

    public static void start(Context context, String authKey, String backTo) {
        context.startActivity(new Intent(context, QuickAuthActivity.class)
                .putExtra("auth_key", authKey)
                .putExtra("back_to", backTo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.quick_auth_title);
        if (savedInstanceState != null) {
            return;
        }
        Request request = new Request(19);
        request.put("auth_key", getIntent().getStringExtra("auth_key"));
        MyLoveRequestManager.from(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void c(Request r, Bundle resultData) {
                super.c(r, resultData);
                String backTo = getIntent().getStringExtra("back_to");
                if (TextUtils.isEmpty(backTo)) {
                    AuthHelper.onAuthSuccessLegacy(QuickAuthActivity.this, resultData);
                    return;
                }
                Application.getDataManager().saveAuthFromBundle(resultData);
                NavigationActivity.startWithTabAndUri(QuickAuthActivity.this, 0,
                        Uri.parse(URI.create("https://lovesite.example/").resolve(backTo).toString()));
                finish();
            }
        });
    }
}
