/*
 * Runs a one-shot flow: the picker opens on first creation, the chosen image is read and uploaded
 * as a multipart part, and the activity then finishes with or without a result. The pending upload
 * is held in sending so that onDestroy can dispose it.
 */
package ru.quavinia.android.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

import ru.damochka.android.R;
import ru.quavinia.android.Application;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Picks a photo with the system's content picker and sends it to a contact; the sent message comes
 * back in the extra "message".
 */
public class ChatAttachFileActivity extends AppCompatActivity {

    private Disposable sending;

    /**
     * The login extra names the contact the file is sent to; the caller receives the outcome under
     * requestCode.
     */
    public static void startForResult(Fragment fragment, String login, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ChatAttachFileActivity.class);
        intent.putExtra("login", login);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.attach_file);
        setContentView(R.layout.activity_blank);
        // The picker opens only on first creation, so a restored activity waits for the picker's
        // result instead of opening a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick finishes with no result set, which the caller sees as
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Uri uri = data.getData();
        sending = Single.fromCallable(() -> {
            // The whole image is read into memory on the io scheduler and sent as the form field
            // "file", named after the URI's last path segment.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return MultipartBody.Part.createFormData("file", uri.getLastPathSegment(),
                        RequestBody.create(MediaType.parse("image/*"), Okio.buffer(Okio.source(in)).readByteArray()));
            }
        }).flatMap(file -> Application.getMyLoveService().sendFile(file, getIntent().getStringExtra("login")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A server error shows its message and finishes without a result; only a
                    // success returns the message data.
                    if (response.getError() != null) {
                        ToastHelper.showError(this, response.getError().getMessage());
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("message", response.getData()));
                    }
                    finish();
                }, error -> {
                    // A thrown failure, whether from reading or from sending, also finishes
                    // without a result, showing a generic network message.
                    ToastHelper.showError(this, R.string.error_network_connection);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps the upload's callbacks from reaching a destroyed activity.
        if (sending != null) {
            sending.dispose();
        }
    }
}
