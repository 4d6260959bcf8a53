/*
 * Screen for reporting another user. onCreateView inflates the form, reads the target login from
 * the arguments set by newInstance, fills the reason spinner from a string array resource and sets
 * a custom action-bar title. submitComplaint checks the chosen reason and the message, then sends
 * request type 630 and closes the hosting activity without waiting for the reply.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import ru.damochka.android.R;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;

public class AbuseUserFragment extends BaseFragment {

    private String login;

    /**
     * Spinner labels; their order must match reasonIds position by position.
     */
    private String[] reasons;
    // server cause ids by spinner position; -1 means no reason chosen
    private static final int[] reasonIds = new int[] {
            -1,
            22,
            24,
            25,
            27,
            68,
            28
    };

    /**
     * The login travels in the arguments so it survives the fragment being recreated.
     */
    public static AbuseUserFragment newInstance(String username) {
        Bundle args = new Bundle();
        args.putString("login", username);
        AbuseUserFragment fragment = new AbuseUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public AbuseUserFragment() {

    }

    private TextView messageField;
    private Spinner reasonSpinner;
    private View submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_abuse, null);
        reasonSpinner = view.findViewById(R.id.abuse_reason);
        messageField = view.findViewById(R.id.abuse_message);
        submitButton = view.findViewById(R.id.abuse_submit);

        setupActionBar();

        login = getArguments().getString("login");
        reasons = getResources().getStringArray(R.array.complain_values);
        reasonSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_left_item, reasons));

        submitButton.setOnClickListener(v -> submitComplaint());

        return view;
    }

    public void setupActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            customizeActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Hides the home icon and the default title, and shows a custom view with the complaint title
     * instead.
     */
    public void customizeActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarTitle = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        ((TextView) actionBarTitle.findViewById(R.id.action_bar_title)).setText(getString(R.string.complain_title));

        activity.getSupportActionBar().setCustomView(actionBarTitle);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    void submitComplaint() {
        // The spinner position indexes reasonIds directly, so the spinner array must have no more
        // entries than reasonIds. Position 0 maps to -1, which is rejected below; position 3 maps
        // to cause id 25.
        int id = reasonIds[reasonSpinner.getSelectedItemPosition()];
        if (id < 0) {
            ToastHelper.showError(getActivity(), R.string.choose_reason_for_complain);
            return;
        }
        String message = messageField.getText().toString();
        // The message is trimmed before the check, so "  abc " fails with 3 characters while "
        // abcd" passes as "abcd". The trimmed text is also what gets sent.
        if (TextUtils.isEmpty(message.trim()) || message.trim().length() < 4) {
            ToastHelper.showError(getActivity(), R.string.complain_reason_require);
            return;
        }
        Request request = new Request(630);
        request.put("login", login);
        request.put("cause_id", id);
        request.put("message", message.trim());

        // If the fragment is no longer attached, nothing is sent and no toast appears.
        Activity activity = getActivity();
        if (activity != null) {
            // The success toast is shown before the request runs, so it appears even if sending
            // fails later.
            ToastHelper.showInfo(activity, R.string.complaint_was_sent);
            final RequestManager requestManager = MyLoveRequestManager.getInstance(activity);
            requestManager.execute(request, new DefaultRequestListener(getActivity()));
            // Closes the activity right after execute; only DefaultRequestListener handles the
            // request's result.
            activity.finish();
        }
    }

}
