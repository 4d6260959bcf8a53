/*
 * Renders a profile screen for either the viewer's own account or another user, from five server
 * requests sent as one batch. onCreate takes the login from the arguments and decides isMyProfile.
 * onCreateView binds the views, and onViewCreated builds the ordered sections of a sectioned
 * two-column RecyclerView. onActivityCreated then wires the ViewModel observers and starts the
 * batch. ProfileRequestListener stores each result into shared fields (user, profile, contacts,
 * interests, photos); once the count of finished results reaches the batch size, it runs every
 * update method and reveals the content. Own profiles get edit callbacks and EMPTY section states,
 * while other profiles get action buttons inflated from a ViewStub and hide their empty sections.
 */
package ru.quavinia.android.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import ru.damochka.android.R;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.AbuseUserActivity;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.GridSpacesItemDecoration;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.common.ResourceObserver;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.photo.PhotosActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.raise.UpPositionActivityWithHistory;
import ru.quavinia.android.ui.search.SearchOnMapActivity;
import ru.quavinia.android.ui.search.settings.SearchSettingsActivity;
import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.LocationUtils;
import ru.quavinia.android.utils.LogoutHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.widget.Section;
import ru.quavinia.android.widget.SectionedRecyclerAdapter;

public class ProfileFragment extends NavigationFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Analytics parameter that names this screen as the source. It is attached to the favorite,
     * block, interest-add and logout events sent from here.
     */
    static final Param analyticsParam = Param.ofSource("profile");
    /**
     * Adapter that owns every section in the order onViewCreated adds them. After changing a
     * section, the code calls notifyDataSetChanged on this adapter so the list shows the change.
     */
    SectionedRecyclerAdapter sectionAdapter;
    StatusSection statusSection;
    NoteSection noteSection;
    AppPreferences preferences;
    /**
     * Photos gathered from the albums result. The field is null until that result arrives, and
     * updatePhotos then replaces it with a reordered array.
     */
    private Photo[] photos = null;
    /**
     * Value read from the albums result under "hide_big_photo" and passed on unchanged to the
     * photo viewer and to the incognito dialog.
     */
    private String hideBigPhoto = null;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView nameView;
    private TextView shortInfoView;
    private ImageView photoView;
    private RecyclerView photosRecycler;
    private View emptyPhotoView;
    private ImageView onlineIndicator;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View incognitoView;
    private View birthdayView;
    private Button competitionButton;
    private ProgressBar loadingProgress;
    private GiftSection giftSection;
    private BirthdaySection birthdaySection;
    private ContactSection contactSection;
    private InfoSection findSection;
    private InfoSection typeSection;
    private InfoSection sexualPreferencesSection;
    private InfoSection propertySection;
    private InterestSection interestSection;
    private ProfilePhotosAdapter photosAdapter;
    private RecyclerViewIndicator photoIndicator;
    /**
     * Created in onViewCreated only for the viewer's own profile and null otherwise, which is why
     * each use checks it first.
     */
    private BoostProfileSection boostSection;
    /**
     * Assigned in onActivityCreated and read by showDistance to get the device's last known
     * location.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * The five requests of one load batch. startRequests creates new instances each time, and
     * ProfileRequestListener tells results apart by equals against these fields. They must
     * therefore be reassigned before loadProfile queues them.
     */
    private Request userRequest;
    private Request profileRequest;
    private Request contactsRequest;
    private Request interestsRequest;
    private Request albumsRequest;

    /**
     * Login of the profile being shown. It is the "login" argument, or the stored own login when
     * the fragment has no arguments.
     */
    private String userLogin;
    /**
     * Optional "source" argument, added to the profile request only when it is non-empty.
     */
    private String source;

    /**
     * Fixed in onCreate. It selects the sections, menu items and header logic, and decides whether
     * user is cast to UserOwner or to UserCommon.
     */
    private boolean isMyProfile;

    /**
     * Results of the batch. Each stays null until its request finishes. The update methods
     * dereference these fields, so they run only after the whole batch is counted as done.
     */
    Profile profile = null;
    private ProfileContacts contacts = null;
    private ProfileInterest[] interests = null;
    private User user = null;

    /**
     * Whether the about-me text counts as present. It is set by updateAboutMe and by the about-me
     * edit dialog.
     */
    private boolean hasAboutMe = false;
    /**
     * Batch progress. pendingRequestCount is the number of requests loadProfile queued, and
     * completedRequestCount counts finished results toward it.
     */
    private int pendingRequestCount = 0, completedRequestCount = 0;

    /**
     * Both buttons are found only inside the inflated other-user action stub, so they stay null on
     * the viewer's own profile. The profile result touches them only when isMyProfile is false.
     */
    private Button sympathyButton;
    private Button vipButton;
    private StatisticsSection statisticsSection;

    private ViewModelProvider.Factory viewModelFactory;
    /**
     * Handles the sympathy and boost operations. It is created in onActivityCreated, so callbacks
     * that use it rely on that having run.
     */
    private ProfileViewModel viewModel;

    /**
     * Fills the sexual preferences section with orientation, sex frequency, HIV status and the
     * free text of what excites the user, in that order. It needs profile and user set. When no
     * row comes out, the own profile shows the section's EMPTY state, while another user's profile
     * hides the section.
     */
    private void updateSexualPreferencesSection() {
        List<InfoSection.Info> infoList = new ArrayList<>();
        String orientation = profile.getOrientation();
        if (orientation != null && !TextUtils.isEmpty(orientation)) {
            // Orientation is translated with the men's or the women's table, chosen by the user's
            // sex. A value that translates to empty text adds no row.
            String translatedOrientation = I18n.translate(
                    UserUtil.isMale(user.getSex()) ? Attributes.menOrientations : Attributes.womenOrientations,
                    orientation
            );
            if (!TextUtils.isEmpty(translatedOrientation)) {
                infoList.add(InfoSection.Info.create(R.string.orientation, translatedOrientation));
            }
        }

        InfoSection.Info info = buildInfo(profile.getSexFrequency(), Attributes.sexFrequently, R.string.sex_frequently);
        if (info != null) {
            infoList.add(info);
        }

        // Only the flag is read here. The row shows a fixed resource string, not a value from the
        // server.
        if (profile.hasHivStatus()) {
            infoList.add(
                    InfoSection.Info.create(R.string.hiv_status, getString(R.string.hiv_value))
            );
        }

        String excitesStr = profile.getExcites();
        // Trimming first means text made only of spaces adds no row.
        if (excitesStr != null) {
            excitesStr = excitesStr.trim();
        }
        if (!TextUtils.isEmpty(excitesStr)) {
            infoList.add(InfoSection.Info.createFull(R.string.excites, excitesStr, true));
        }

        if (infoList.size() > 0) {
            sexualPreferencesSection.setState(Section.State.ITEM);
            sexualPreferencesSection.setItems(infoList);
        } else {
            if (isMyProfile) {
                sexualPreferencesSection.setState(Section.State.EMPTY);
            } else {
                sexualPreferencesSection.setVisible(false);
            }
        }
    }

    /**
     * Rebuilds the social link list for the contact section. It needs contacts set by the contacts
     * request, because the log call already reads from it.
     */
    private void updateContactsSection() {
        List<ContactSection.Contact> contactList = new ArrayList<>();

        Crashlytics.log(Log.DEBUG, "CONTACTS", Boolean.toString(contacts.isHidden()));
        // Social links are shown only when the contacts are open and the viewer has VIP
        if (!contacts.isHidden() && AppPreferences.getInstance().getVip()) {
            // Each network is added only when its entry exists, always in the same order: VK, then
            // Odnoklassniki, then Facebook. A missing entry just shortens the list.
            ProfileContact vkProfile = contacts.getVk();
            if (vkProfile != null) {
                ContactSection.Contact contact = new ContactSection.Contact(R.drawable.ic_vk, vkProfile.getLink());
                contactList.add(contact);
            }

            ProfileContact ok = contacts.getOdnoklassniki();
            if (ok != null) {
                ContactSection.Contact contact = new ContactSection.Contact(R.drawable.ic_odnoklasniki, ok.getLink());
                contactList.add(contact);
            }

            ProfileContact fb = contacts.getFacebook();
            if (fb != null) {
                ContactSection.Contact contact = new ContactSection.Contact(R.drawable.ic_fb, fb.getLink());
                contactList.add(contact);
            }
        }
        // The list is handed over even when empty, for example when the contacts are hidden or the
        // viewer has no VIP.
        contactSection.setContacts(contactList);
    }

    /**
     * Drives the competition button from the profile's contests. With no contests, the button is
     * hidden and the stored competition is cleared. With exactly one, its title and url are stored
     * and the button is built from the stored values. With two or more, nothing here runs, so the
     * button and stored values keep whatever an earlier load left.
     */
    private void updateCompetitionButton() {
        if (profile.getContests() == null ||
                profile.getContests().size() == 0) {
            competitionButton.setVisibility(View.GONE);
            preferences.clearCompetition();
        } else if (profile.getContests().size() == 1) {
            Contest contest = profile.getContests().get(0);
            {
                preferences.setCompetitionTitle(contest.title);
                preferences.setCompetitionUrl(contest.url);

                // The path is stored only when the url has exactly one path segment. A url with
                // path /summer stores "summer", while one with path /a/b stores nothing and leaves
                // any earlier stored path in place.
                List<String> pathSegments = Uri.parse(contest.url).getPathSegments();
                if (pathSegments.size() == 1) {
                    String competitionPath = pathSegments.get(0);
                    preferences.setCompetitionPath(competitionPath);
                }

                // The button reads back the stored title rather than contest.title. An empty
                // stored title therefore leaves the button at its previous visibility.
                if (!TextUtils.isEmpty(preferences.getCompetitionTitle())) {
                    competitionButton.setVisibility(View.VISIBLE);
                    competitionButton.setText(preferences.getCompetitionTitle());

                    // The click reads preferences at click time, so a later load that changes the
                    // stored competition also changes where the button leads.
                    competitionButton.setOnClickListener(v -> {
                        CompetitionActivity.start(getActivity(), preferences.getCompetitionTitle(), preferences.getCompetitionLink());
                    });

                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            competitionButton,
                            VectorDrawableCompat.create(competitionButton.getResources(), R.drawable.ic_menu_competition, competitionButton.getContext().getTheme()),
                            null,
                            null,
                            null
                    );
                }
            }
        }
    }

    /**
     * Passes the gift list together with the user; the section receives the list exactly as the
     * profile returns it.
     */
    private void updateGiftsSection() {
        ArrayList<Gift> gifts = profile.getGifts();
        giftSection.setGifts(gifts, user);
    }

    /**
     * Requires interests to be set by the interests request. An empty array gives the EMPTY state
     * on the own profile and hides the section on another user's profile.
     */
    private void updateInterestsSection() {
        if (interests.length > 0) {
            interestSection.setState(Section.State.ITEM);
            interestSection.setInterests(Arrays.asList(interests));
        } else {
            if (isMyProfile) {
                interestSection.setState(Section.State.EMPTY);
            } else {
                interestSection.setVisible(false);
            }
        }
    }


    /**
     * Builds up to three rows: owned property, pets and car. Property and pets follow one rule:
     * translated option names joined with commas, plus the trimmed free text when the list holds
     * its edit toggle key. If no row results, the same own-profile EMPTY or hide rule as the other
     * sections applies.
     */
    private void updatePropertySection() {
        List<InfoSection.Info> infoList = new ArrayList<>();

        ArrayList<String> property = profile.getProperty();
        if (property != null && !property.isEmpty()) {
            List<String> propertyTranslatedList = I18n.translateAll(Attributes.property, property);
            String propertyText = profile.getPropertyText();
            if (propertyText != null) {
                propertyText = propertyText.trim();
            }
            // A row is added unless the free text and the translations are both empty.
            if (!(TextUtils.isEmpty(propertyText) && propertyTranslatedList.isEmpty())) {
                StringBuilder sb = new StringBuilder(TextUtils.join(", ", propertyTranslatedList));

                // Free text is appended only when the toggle key is present. Translations joined
                // as "A, B" with text "C" give "A, B, C"; with no translations the row is just
                // "C".
                if (propertyText != null && property.contains("property_edit_toggle")) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(", ");
                    }
                    sb.append(propertyText);
                }
                infoList.add(InfoSection.Info.createFull(R.string.my_property, sb, true));
            }
        }

        ArrayList<String> animals = profile.getAnimals();
        if (animals != null && !animals.isEmpty()) {
            List<String> animalsTranslatedList = I18n.translateAll(Attributes.animals, animals);
            String animalsText = profile.getAnimalsText();
            if (animalsText != null) {
                animalsText = animalsText.trim();
            }
            if (!(TextUtils.isEmpty(animalsText) && animalsTranslatedList.isEmpty())) {
                StringBuilder sb = new StringBuilder(TextUtils.join(", ", animalsTranslatedList));

                // Same rule as for property, keyed on "animal_edit_toggle".
                if (animalsText != null && animals.contains("animal_edit_toggle")) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(", ");
                    }
                    sb.append(animalsText);
                }
                infoList.add(InfoSection.Info.createFull(R.string.property_pets, sb, true));
            }
        }

        // The car row needs "car_i_have" in the property list. Brand and model are joined after
        // empty entries are removed, so brand "X" with an empty model gives just "X".
        if (profile.getProperty() != null && profile.getProperty().contains("car_i_have")) {
            List<String> carList = CollectionsUtil.removeEmpty(new ArrayList<String>() {
                {
                    add(profile.getCarBrand());
                    add(profile.getCarModel());
                }
            });
            String carText = TextUtils.join(", ", carList);
            if (!TextUtils.isEmpty(carText)) {
                infoList.add(InfoSection.Info.create(R.string.property_car, carText));
            }
        }

        if (infoList.size() > 0) {
            propertySection.setState(Section.State.ITEM);
            propertySection.setItems(infoList);
        } else {
            if (isMyProfile) {
                propertySection.setState(Section.State.EMPTY);
            } else {
                propertySection.setVisible(false);
            }
        }
    }

    /**
     * The own profile shows the set-status prompt in place of an empty status. Another user's
     * profile hides the section instead.
     */
    private void updateStatusSection() {
        String profileStatus = profile.getStatus();
        if (TextUtils.isEmpty(profileStatus)) {
            if (isMyProfile) {
                statusSection.setText(getString(R.string.set_status));
            } else {
                statusSection.setVisible(false);
            }
        } else {
            statusSection.setText(profileStatus);
        }
    }

    /**
     * Builds the type rows in a fixed order, which is also the display order: constitution,
     * height, weight, body art, hair, body hair, eyes, optics, dream time, religion, sociotype and
     * education. Then come languages, appearance, profession, income, habitation, addictions,
     * children and the two children statuses. Single values go through buildInfo and lists through
     * buildListInfo; both return null to skip a row.
     */
    private void updateTypeSection() {
        List<InfoSection.Info> infoList = new ArrayList<>();

        InfoSection.Info info = buildInfo(
                profile.getConstitution(),
                Attributes.constitution,
                R.string.constitution);
        if (info != null) {
            infoList.add(info);
        }

        // A height or weight of zero means not set and adds no row.
        short height = profile.getHeight();
        if (height != 0) {
            infoList.add(InfoSection.Info.create(R.string.height, formatHeight(height)));
        }

        short weight = profile.getWeight();
        if (weight != 0) {
            infoList.add(InfoSection.Info.create(R.string.weight, formatWeight(weight)));
        }

        // getBodyArt must not return null, because buildListInfo calls isEmpty on it. The same
        // holds for hair on body and addictions.
        info = buildListInfo(
                profile.getBodyArt(),
                Attributes.bodyArt,
                R.string.bodyart);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getHair(),
                Attributes.hair,
                R.string.hair);
        if (info != null) {
            infoList.add(info);
        }

        info = buildListInfo(
                profile.getHairOnBody(),
                Attributes.hairOnBody,
                R.string.hair_on_body);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getEyeColor(),
                Attributes.eyeColor,
                R.string.eye_color);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getOptics(),
                Attributes.optics,
                R.string.optics);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getDreamTime(),
                Attributes.dreamTime,
                R.string.dreamtime);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getReligion(),
                Attributes.religion,
                R.string.religion);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getSociotype(),
                Attributes.sociotype,
                R.string.sociotype);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getEducation(),
                Attributes.education,
                R.string.education);
        if (info != null) {
            infoList.add(info);
        }

        List<String> languages = profile.getLanguages();
        // The custom language text is appended to the translated list itself, so translateAll must
        // return a list that accepts add. The text is added only when the "language_edit_toggle"
        // key is present and the text is non-blank.
        if (languages != null) {
            List<String> languagesTranslatedList = I18n.translateAll(Attributes.languages, languages);
            if (languages.size() > 0) {
                String languagesText = profile.getLanguagesText();
                if (languagesText != null) {
                    languagesText = languagesText.trim();
                }
                if (languages.contains("language_edit_toggle") && !TextUtils.isEmpty(languagesText)) {
                    languagesTranslatedList.add(languagesText);
                }

                String languagesAll = TextUtils.join(", ", languagesTranslatedList);
                if (!TextUtils.isEmpty(languagesAll)) {
                    infoList.add(InfoSection.Info.create(R.string.know_languages, languagesAll));
                }
            }
        }

        info = buildInfo(
                profile.getAppearance(),
                Attributes.appearance,
                R.string.appearance);
        if (info != null) {
            infoList.add(info);
        }

        String profession = profile.getProfession();
        // Profession is shown raw, without translation, and only when it is non-blank.
        if (profession != null && !TextUtils.isEmpty(profession.trim())) {
            infoList.add(InfoSection.Info.createFull(R.string.profession, profession, true));
        }

        info = buildInfo(
                profile.getIncome(),
                Attributes.income,
                R.string.income);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getHabitation(),
                Attributes.habitation,
                R.string.habitation);
        if (info != null) {
            infoList.add(info);
        }

        info = buildListInfo(
                profile.getAddictions(),
                Attributes.addiction,
                R.string.addiction);
        if (info != null) {
            infoList.add(info);
        }

        String haveBaby = profile.getHaveBaby();
        if (haveBaby != null && !TextUtils.isEmpty(haveBaby.trim())) {
            String haveBabyTranslated = null;
            // The values "y" and "g", in either case, take the branch that mixes in the children
            // count. Any other value is shown as its plain translation.
            if (haveBaby.equalsIgnoreCase("y") || haveBaby.equalsIgnoreCase("g")) {
                String haveBabyCount = profile.getBabyCount();
                haveBabyCount = I18n.translate(Attributes.babyCount, haveBabyCount);

                // The children count is inserted between the two parts of the translated text
                String[] splittedBaby = I18n.translate(Attributes.haveBaby, haveBaby).split(Pattern.quote(","));
                // The count goes between the two parts: translation "A,B" with count "C" becomes
                // "A, C, B", and an empty count gives "A, B". When the translation does not split
                // into exactly two parts, haveBabyTranslated stays null and the row is still added
                // with that value.
                if (splittedBaby.length == 2) {
                    List<String> splittedList = new ArrayList<>(Arrays.asList(splittedBaby));
                    if (!TextUtils.isEmpty(haveBabyCount)) {
                        splittedList.add(1, haveBabyCount);
                    }
                    haveBabyTranslated = TextUtils.join(", ", splittedList);
                }
            } else {
                haveBabyTranslated = I18n.translate(Attributes.haveBaby, haveBaby);
            }

            infoList.add(InfoSection.Info.create(R.string.has_baby, haveBabyTranslated));
        }

        info = buildInfo(
                profile.getPartnerChildrenStatus(),
                Attributes.partnerChildrenStatus,
                R.string.partner_baby);
        if (info != null) {
            infoList.add(info);
        }

        info = buildInfo(
                profile.getWillingChildrenStatus(),
                Attributes.willingChildrenStatus,
                R.string.willing_children_status);
        if (info != null) {
            infoList.add(info);
        }

        if (infoList.size() > 0) {
            typeSection.setState(Section.State.ITEM);
            typeSection.setItems(infoList);
        } else {
            if (isMyProfile) {
                typeSection.setState(Section.State.EMPTY);
            } else {
                typeSection.setVisible(false);
            }
        }
    }

    /**
     * Fills the name, the online indicator and the short info line. It needs user set: a UserOwner
     * on the own profile and a UserCommon otherwise, as the casts require.
     */
    private void updateHeader() {
        nameView.setText(user.getName());
        // On the own profile the indicator is always tinted green and is only shown or hidden by
        // the invisible flag. The name is also passed to the view model, and the boost section
        // gets the raise data when it exists.
        if (isMyProfile) {
            UserOwner userOwner = (UserOwner) user;
            viewModel.setUserName(userOwner.getName());
            boolean invisible = userOwner.isInvisible();

            onlineIndicator.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.green),
                    PorterDuff.Mode.MULTIPLY);
            onlineIndicator.setVisibility(invisible ? View.GONE : View.VISIBLE);

            if (boostSection != null) {
                boostSection.setRaiseInfo(userOwner.getRaisePosition(), userOwner.getRaiseInfo());
            }
        } else {
            // For other users, green means online and gray means offline. An empty last-seen value
            // is read as never online and hides the indicator. getLastSeen must be non-null
            // because it is trimmed.
            UserCommon userCommon = (UserCommon) user;
            onlineIndicator.setColorFilter(
                    ContextCompat.getColor(getContext(), userCommon.isOnline() ? R.color.green : R.color.gray),
                    PorterDuff.Mode.MULTIPLY);
            boolean neverOnline = TextUtils.isEmpty(userCommon.getLastSeen().trim());
            onlineIndicator.setVisibility(neverOnline ? View.GONE : View.VISIBLE);
            if (!neverOnline) {
                // The icon shows the platform last used; NONE and WINPHONE share the generic icon.
                switch (userCommon.getLastSeenType()) {
                    case NONE:
                    case WINPHONE:
                        onlineIndicator.setImageResource(R.drawable.ic_online_big);
                        break;

                    case ANDROID:
                        onlineIndicator.setImageResource(R.drawable.ic_online_android);
                        break;

                    case IOS:
                        onlineIndicator.setImageResource(R.drawable.ic_online_ios);
                        break;
                }
                // For offline users, tapping the name or the indicator shows the formatted
                // last-seen time in a toast. Male users pass "b" as the plural selector, and any
                // other sex passes its raw value into PluralHelper.
                if (!userCommon.isOnline()) {
                    String stringDate = userCommon.getLastSeen();
                    Date date = new Date(TimeUtils.parseTime(stringDate));
                    stringDate = TimeUtils.formatLastSeen(getContext(), date);
                    final String lastVisitStr = stringDate;
                    String userSex = UserUtil.isMale(user.getSex()) ? "b" : user.getSex();
                    String formatedLastVisiteStr = PluralHelper.format(
                            getResources().getString(R.string.online_view_last_seen),
                            new String[]{userSex, lastVisitStr}
                    );

                    View.OnClickListener l = v -> ToastHelper.showShort(getContext(), formatedLastVisiteStr);
                    nameView.setOnClickListener(l);
                    onlineIndicator.setOnClickListener(l);
                } else {
                    // For online users, the toast starts with the online text. It adds ". " and
                    // the app phrase unless the type is NONE, so an Android user gets the online
                    // text, ". " and the Android phrase.
                    StringBuilder sb = new StringBuilder(getString(R.string.online_view_online));
                    UserCommon.LastSeenType seenType = userCommon.getLastSeenType();
                    if (seenType != UserCommon.LastSeenType.NONE) {
                        sb.append(". ");
                    }
                    switch (userCommon.getLastSeenType()) {
                        case IOS:
                            sb.append(getString(R.string.uses_ios_app));
                            break;

                        case ANDROID:
                            sb.append(getString(R.string.uses_android_app));
                            break;

                        case WINPHONE:
                            sb.append(getString(R.string.uses_winphone_app));
                            break;
                    }
                    final String onlineText = sb.toString();

                    View.OnClickListener l = v -> ToastHelper.showShort(getContext(), onlineText);
                    nameView.setOnClickListener(l);
                    onlineIndicator.setOnClickListener(l);
                }
            }
        }

        // The short info joins whichever of age, city and region exist. Age 25 with a city and no
        // region gives the plural age phrase, then ", " and the city. An age of zero or below and
        // a null city or region are left out.
        List<String> infoList = new ArrayList<>();
        if (user.getAge() > 0) {
            infoList.add(PluralHelper.getQuantityString(getActivity(), R.plurals.ages, user.getAge()));
        }

        if (user.getCity() != null) {
            infoList.add(user.getCity());
        }

        if (user.getRegion() != null) {
            infoList.add(user.getRegion());
        }

        shortInfoView.setText(TextUtils.join(", ", infoList));
    }

    /**
     * The other-user action buttons exist only if this runs; on the own profile the stub is never
     * inflated.
     */
    private void setupAlienActionsIfNeeded(View rootView) {
        if (!isMyProfile) {
            setupAlienActions(rootView);
        }
    }

    /**
     * Fills the looking-for section from sex state, acquaintance interests with ages, targets,
     * target description, wedding status and money. Unlike the other info sections, it always
     * receives its list, even when empty; this method sets no EMPTY state and never hides the
     * section.
     */
    private void updateFindSection() {
        List<InfoSection.Info> infoList = new ArrayList<>();

        String sexState = profile.getSexState();
        // Sex states "b" and "w" add no row. The table is picked by the user's sex being exactly
        // "b". A StringIndexOutOfBoundsException or NullPointerException thrown during translation
        // just drops the row.
        if (sexState != null && !sexState.equals("b") && !sexState.equals("w")) {
            {
                try {
                    String translatedSexState = I18n.translate("b".equals(user.getSex()) ? Attributes.boySexState : Attributes.girlSexState, sexState);
                    if (!TextUtils.isEmpty(translatedSexState)) {
                        infoList.add(InfoSection.Info.createFull(R.string.sex_state, translatedSexState, true));
                    }
                } catch (StringIndexOutOfBoundsException | NullPointerException ignored) {
                }
            }
        }

        ArrayList<String> interestList = (user != null ? user.getAcquaintanceInterests() : null);
        if (interestList != null && !interestList.isEmpty()) {
            List<String> translatedInterests = I18n.translateAll(
                    Attributes.acquaintanceInterests,
                    interestList);
            if (!translatedInterests.isEmpty()) {
                // Interests read as a list that ends with "or": ["A","B","C"] gives "A, B or C",
                // and a single item gives just "A". With two or more items, this first assignment
                // is replaced below.
                String interests = translatedInterests.size() > 1 ?
                        translatedInterests.get(translatedInterests.size() - 1) :
                        translatedInterests.get(0);
                if (translatedInterests.size() > 1) {
                    String[] other = new String[translatedInterests.size() - 1];
                    for (int i = 0; i < translatedInterests.size() - 1; ++i) {
                        other[i] = translatedInterests.get(i);
                    }
                    interests = TextUtils.join(", ", other);
                    interests += " " + getString(R.string.or) + " ";
                    interests += translatedInterests.get(translatedInterests.size() - 1);
                }

                String userAgeInterval = user.getAcquaintanceAges();
                // In the age ranges, each comma is replaced by the "or" word, the result is
                // wrapped in the in_ages string, and that is appended after a space. Ranges
                // "18-25,30-35" become "18-25 or 30-35" inside that phrase.
                if (!TextUtils.isEmpty(userAgeInterval)) {
                    String agesTextTemplate = "%s %s";
                    String agesTemplate = userAgeInterval.replace(",", " " + getString(R.string.or) + " ");
                    interests = String.format(agesTextTemplate, interests, getString(R.string.in_ages, agesTemplate));
                }

                InfoSection.Info interestsInfo = InfoSection.Info.createFull(
                        R.string.acquaintance_interests,
                        interests,
                        true);
                infoList.add(interestsInfo);
            }
        }

        ArrayList<String> target = profile.getTargets();
        // A target row appears when the target list is non-empty or the target text is non-blank.
        // The custom text follows ",\n" only when isTargetTextEnabled holds, so it starts a new
        // line when translations exist.
        if ((target != null && !target.isEmpty()) ||
                (!TextUtils.isEmpty(profile.getTargetText()) && !TextUtils.isEmpty(profile.getTargetText().trim()))) {
            List<String> translatedTarget = I18n.translateAll(Attributes.target, target);
            if (translatedTarget.size() > 0 || profile.getTargetText() != null) {
                String targetText = TextUtils.join(", ", translatedTarget);
                String anotherDesc = profile.getTargetText();
                if (profile.isTargetTextEnabled() && anotherDesc != null) {
                    if (!TextUtils.isEmpty(targetText)) {
                        targetText += ",\n";
                    }
                    targetText += anotherDesc;
                }
                infoList.add(InfoSection.Info.createFull(R.string.dating_target, targetText, true));
            }
        }

        String dateTarget = profile.getTargetDescription();
        if (!TextUtils.isEmpty(dateTarget) && !TextUtils.isEmpty(dateTarget.trim())) {
            infoList.add(InfoSection.Info.createFull(R.string.target_description, dateTarget, true));
        }

        String stringValue = profile.getWeddingStatus();
        // Wedding status and money use separate men's and women's tables, chosen by isMale. The
        // row is added whatever the translation returns.
        if (stringValue != null && !TextUtils.isEmpty(stringValue.trim())) {
            String weddingStatus = I18n.translate(
                    UserUtil.isMale(user.getSex()) ? Attributes.menWeddingStatus : Attributes.womenWeddingStatus,
                    stringValue);
            infoList.add(InfoSection.Info.createFull(R.string.wedding_status, weddingStatus, true));
        }

        stringValue = profile.getMoney();
        if (stringValue != null && !TextUtils.isEmpty(stringValue.trim())) {
            String money = I18n.translate(
                    UserUtil.isMale(user.getSex()) ? Attributes.menMoney : Attributes.womenMoney,
                    stringValue);
            infoList.add(InfoSection.Info.createFull(R.string.profile_money, money, true));
        }

        findSection.setItems(infoList);
    }

    /**
     * Translates one attribute value for a titled row. It returns null for a null or blank value
     * or an empty translation, and each caller skips a null result.
     */
    private InfoSection.Info buildInfo(String value, Attributes attribute, int titleId) {
        if (value != null && !TextUtils.isEmpty(value.trim())) {
            String name = I18n.translate(attribute, value);
            if (!TextUtils.isEmpty(name)) {
                return InfoSection.Info.create(titleId, name);
            }
        }
        return null;
    }

    /**
     * List version of buildInfo. The value must be non-null; an empty list returns null, and
     * translations are joined with ", ".
     */
    private InfoSection.Info buildListInfo(List<String> value, Attributes attribute, int titleId) {
        if (!value.isEmpty()) {
            String text = TextUtils.join(", ", I18n.translateAll(attribute, value));
            if (!TextUtils.isEmpty(text)) {
                return InfoSection.Info.create(titleId, text);
            }
        }
        return null;
    }

    /**
     * Reorders photos for the strip: plain photos first, then hidden ones, then personal ones.
     * Order within each group is kept, and repeats are dropped by equals. For another user's
     * profile, only visible photos are used and plain ones must also be approved. photos must be
     * non-null: personal P, plain A, hidden H and plain A again give A, H, P.
     */
    private void updatePhotos() {
        Photo[] sourceArray = isMyProfile ? photos : PhotosUtils.filterVisible(photos);

        // Ordinary photos go first, then hidden ones, then personal ones
        ArrayList<Photo> visible = new ArrayList<>();
        ArrayList<Photo> hidden = new ArrayList<>();
        ArrayList<Photo> personal = new ArrayList<>();
        for (Photo photo : sourceArray) {
            if (!photo.isHidden() && !photo.isPersonal() && !visible.contains(photo)) {
                if (isMyProfile || photo.isApproved()) {
                    visible.add(photo);
                }
            } else if (photo.isHidden() && !photo.isPersonal() && !hidden.contains(photo)) {
                hidden.add(photo);
            } else if (photo.isPersonal() && !personal.contains(photo)) {
                personal.add(photo);
            }
        }

        visible.addAll(hidden);
        visible.addAll(personal);

        // The result replaces the photos field, so later index lookups in openPhoto use this
        // order.
        sourceArray = new Photo[visible.size()];
        photos = visible.toArray(sourceArray);

        showPhotos(photos);
    }

    /**
     * The fragment reads "login" and "source" from these arguments in onCreate.
     */
    public static ProfileFragment newInstance(final String login) {
        Bundle args = new Bundle();
        args.putString("login", login);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the viewer from the placeholder photo, starting at index zero. It does nothing before
     * the user result arrives.
     */
    private void openPhotoViewer() {
        if (user == null) {
            return;
        }

        Photo[] sourceArray = isMyProfile ? photos : PhotosUtils.filterVisible(photos);

        PhotoViewerActivity.startForResult(
                this,
                0,
                isMyProfile,
                user.getLogin(),
                user.getName(),
                user.getAge(),
                sourceArray,
                hideBigPhoto,
                3,
                false);
    }

    /**
     * Same as newInstance, plus a source that startRequests adds to the profile request when it is
     * non-empty.
     */
    public static ProfileFragment newInstanceWithSource(final String login, final String source) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("source", source);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Handles a click in the photo strip. On the own profile, any tap opens the photo manager with
     * request code 3, which reloads on return. On another profile, a tapped photo opens the viewer
     * at its index in photos, and a null photo opens the gallery. Both of those calls pass 0 where
     * the own-profile calls pass 3.
     */
    private void openPhoto(Photo photo) {
        if (user == null) {
            return;
        }

        if (isMyProfile) {
            PhotosActivity.startForResult(this, user.getLogin(), user.getName(), user.getAge(), 3);
        } else {
            if (photos == null) {
                return;
            }

            int initial = 0;
            if (photo != null) {
                initial = Arrays.asList(photos).indexOf(photo);
                Photo[] sourceArray = PhotosUtils.filterVisible(photos);
                PhotoViewerActivity.startForResult(
                        this,
                        initial,
                        false,
                        user.getLogin(),
                        user.getName(),
                        user.getAge(),
                        sourceArray,
                        hideBigPhoto,
                        0,
                        false

                );
            } else {
                PhotosActivity.startForResult(this, user.getLogin(), user.getName(), user.getAge(), 0);
            }
        }
    }

    /**
     * Formats a height with its unit from resources. The values 1000 and 1 are shown with the
     * upper-bound and lower-bound strings instead of a number. 175 becomes "175", a space and the
     * unit.
     */
    private String formatHeight(short value) {
        String dimention = getResources().getString(R.string.height_dimentions);
        String name;
        if (value == 1000) {
            name = getString(R.string.more_that_210);
        } else if (value == 1) {
            name = getString(R.string.less_that_140);
        } else {
            name = Short.toString(value);
        }
        return String.format("%s %s", name, dimention);
    }

    /**
     * Sends a request carrying a login and an item id, with default result handling only. The gift
     * deletions use it.
     */
    private void sendRequestWithId(int requestId, final String login, final long id) {
        Request request = new Request(requestId);
        request.put("login", login);
        request.put("id", id);
        MyLoveRequestManager
                .from(getActivity())
                .execute(request, new DefaultRequestListener(getActivity()));
    }

    /**
     * Same as formatHeight but for weight, with its own boundary strings and unit.
     */
    private String formatWeight(short value) {
        String dimention = getResources().getString(R.string.weight_dimentions);
        String name;
        if (value == 1000) {
            name = getString(R.string.more_that_130);
        } else if (value == 1) {
            name = getString(R.string.less_that_40);
        } else {
            name = Short.toString(value);
        }
        return String.format("%s %s", name, dimention);
    }

    /**
     * Loading starts only while isAdded() holds.
     */
    private void loadProfile() {
        if (isAdded()) {
            showLoading();

            // All five requests go out in one executeAll call. pendingRequestCount is set from the
            // list size, five, and completedRequestCount is reset, so a refresh counts from zero.
            List<Request> requests = new LinkedList<Request>() {
                {
                    add(userRequest);
                    add(profileRequest);
                    add(contactsRequest);
                    add(interestsRequest);
                    add(albumsRequest);
                }
            };

            pendingRequestCount = requests.size();
            completedRequestCount = 0;

            // If executeAll throws, the error is only logged and the loading spinner stays on.
            try {
                MyLoveRequestManager.from(getActivity()).executeAll(requests, new ProfileRequestListener(getActivity()));
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Shows the section list and hides the spinner once the batch has finished.
     */
    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    private void startRequests() {
        // Each call builds fresh requests, so the listener's equals checks match only this batch's
        // objects. Only the user request carries the own-profile flag.
        profileRequest = new Request(210);
        profileRequest.put("login", userLogin);
        if (!TextUtils.isEmpty(source)) {
            profileRequest.put("source", source);
        }

        contactsRequest = new Request(211);
        contactsRequest.put("login", userLogin);

        interestsRequest = new Request(212);
        interestsRequest.put("login", userLogin);

        userRequest = new Request(209);
        userRequest.put("login", userLogin);
        userRequest.put("my", isMyProfile);

        albumsRequest = new Request(213);
        albumsRequest.put("login", userLogin);

        loadProfile();
    }

    /**
     * The inflate listener is set before inflate so that vipButton and sympathyButton are assigned
     * by the time inflate returns. ViewStub calls the listener during inflate.
     */
    private void setupAlienActions(View rootView) {
        ViewStub stub = rootView.findViewById(R.id.alien_actions_stub);
        stub.setOnInflateListener((stub1, inflated) -> {
            View writeButton = inflated.findViewById(R.id.alien_action_write);
            writeButton.setOnClickListener((v) -> AppViewsHelper.runOnClick(this::sendMessage));

            View sendGiftButton = inflated.findViewById(R.id.alien_action_gift);
            sendGiftButton.setOnClickListener((v) -> AppViewsHelper.runOnClick(this::sendGift));

            vipButton = inflated.findViewById(R.id.alien_action_vip);
            vipButton.setOnClickListener(v -> AppViewsHelper.runOnClick(this::buyVip));

            sympathyButton = inflated.findViewById(R.id.alien_action_sympathy);
        });
        stub.inflate();
    }

    private void sendMessage() {
        if (user == null) {
            return;
        }

        // A null getActivity() is logged but not stopped here.
        FragmentActivity activity = getActivity();
        Crashlytics.log(Log.DEBUG, "ProfileFragment", "click alien_action_write " + (activity != null));
        NavigationUtils.openChat(activity, user.getLogin(), 3);
    }

    /**
     * Puts the sympathy button in the sent state. A click asks the view model to cancel, and the
     * canceled observer from onActivityCreated switches the button back through showSendSympathy.
     */
    private void showCancelSympathy() {
        sympathyButton.setText(R.string.cancel_sympathy);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                sympathyButton,
                0, R.drawable.ic_action_sympathy_sended,
                0, 0);
        sympathyButton.setOnClickListener((view) -> viewModel.cancelSympathy(userLogin));
    }

    /**
     * Opens the gift screen with request code 3, so the profile reloads on return. The photo url
     * is passed only when the user has a photo.
     */
    private void sendGift() {
        if (user == null) {
            return;
        }

        // A null getActivity() is logged but not stopped here.
        FragmentActivity activity = getActivity();
        Crashlytics.log(Log.DEBUG, "ProfileFragment", "click alien_action_gift " + (activity != null));
        SendGiftActivity.startForResult(
                this,
                userLogin,
                PhotosUtils.hasPhoto(user) ? user.getPhotoUrl(getActivity()) : null,
                user.getSex(),
                3);
    }

    /**
     * Counterpart of showCancelSympathy. A click sends sympathy, and on success the sent observer
     * switches the button to the cancel state.
     */
    private void showSendSympathy() {
        sympathyButton.setText(R.string.sent_sympathy);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                sympathyButton,
                0, R.drawable.ic_action_sympathy,
                0, 0);
        sympathyButton.setOnClickListener((view) -> viewModel.sendSympathy(userLogin));
    }

    /**
     * The click is logged even before the user has loaded. The purchase screen opens with request
     * code 3.
     */
    private void buyVip() {
        Crashlytics.log(Log.DEBUG, "ProfileFragment", "click alien_action_vip " + (user != null));
        if (user == null) {
            return;
        }

        BuyVipActivityWithHistory.startForResult(
                this,
                userLogin,
                isMyProfile,
                user.getName(),
                3);
    }

    /**
     * A pull waits 250 ms, then keeps the spinner showing and reloads. The listener turns the
     * spinner off when the whole batch finishes. The no-argument Handler binds to the calling
     * thread's looper.
     */
    private void setupSwipeRefresh(View rootView) {
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        refreshLayout.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> {
                refreshLayout.setRefreshing(true);
                startRequests();
            }, 250);
        });
    }

    /**
     * Adds a tapped interest of another user to the viewer's own interests. It first loads the
     * viewer's current interests, then sends them all plus the new name, joined by "___". Own
     * interests A and B plus tapped C give "A___B___C". Nothing checks whether the name is already
     * in the list.
     */
    private void showAddInterestDialog(final String interest) {
        ConfirmDialog dialog = ConfirmDialog.newInstance();
        dialog.setMessage(getString(R.string.add_alien_interest, interest));
        dialog.setPositiveButton(
                R.string.add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ArrayList<String> interestList = new ArrayList<>();
                        Request request = new Request(212);
                        request.put("login", preferences.getLogin());

                        // Load the current interests first, then save them together with the new one
                        MyLoveRequestManager
                                .from(getActivity())
                                .execute(
                                        request,
                                        new DefaultRequestListener(getActivity()) {
                                            @Override
                                            public void onRequestFinished(Request request, Bundle resultData) {
                                                super.onRequestFinished(request, resultData);

                                                // The result array must be non-null, since its
                                                // length is read.
                                                ProfileInterest[] interests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");
                                                if (interests.length > 0) {
                                                    for (int i = 0; i < interests.length; i++) {
                                                        String name = interests[i].getName();
                                                        interestList.add(name);
                                                    }
                                                }
                                                interestList.add(interest);

                                                Request addRequest = new Request(220);
                                                addRequest.put("interests", TextUtils.join("___", interestList));
                                                addRequest.put("login", preferences.getLogin());

                                                MyLoveRequestManager
                                                        .from(getActivity())
                                                        .execute(
                                                                addRequest,
                                                                new DefaultRequestListener(getActivity()) {
                                                                    @Override
                                                                    public void onRequestFinished(Request request, Bundle resultData) {
                                                                        super.onRequestFinished(request, resultData);

                                                                        ToastHelper.showSuccess(context);
                                                                    }
                                                                }
                                                        );
                                                // The event is logged once the load finishes,
                                                // without waiting for the save result.
                                                AnalyticsUtils.logEvent("interest_add", analyticsParam);
                                            }
                                        }
                                );
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        // The dialog is shown through getParentFragmentManager() under the tag "add_interest".
        dialog.show(getParentFragmentManager(), "add_interest");
    }

    /**
     * Edits the own about-me text, with the current text filled in.
     */
    private void showEditAboutDialog() {
        EditDialog dialog = EditDialog.newInstance();
        dialog.setHint(R.string.profile_aboutme_empty);
        dialog.setText(profile.getAboutMe());
        dialog.setOnDoneListener(s -> {
            boolean empty = TextUtils.isEmpty(s);
            hasAboutMe = empty;
            if (empty) {
                noteSection.setText(getString(R.string.profile_aboutme_empty));
                sectionAdapter.notifyDataSetChanged();
            }

            // The text is saved on the server whether empty or not. The note shows non-empty text
            // only after the request finishes, and only while isAdded() holds.
            Request request = new Request(215);
            request.put("login", userLogin);
            request.put("about", s);

            MyLoveRequestManager
                    .from(getActivity())
                    .execute(
                            request,
                            new DefaultRequestListener(getActivity()) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);

                                    // The note updates only for non-empty text and only while isAdded()
                                    // holds.
                                    if (isAdded() && !empty) {
                                        noteSection.setText(s);
                                        sectionAdapter.notifyDataSetChanged();
                                    }

                                    resultData.getString("about");
                                    // The local profile copy is updated even after the fragment is
                                    // no longer added, so a dialog opened later starts from the
                                    // saved text.
                                    profile.setAboutMe(s);
                                }
                            });
        });
        dialog.show(getParentFragmentManager(), "ProfileFragment");
    }

    /**
     * Edits the own status. Clearing it updates the section and the local model at once and sends
     * a delete with the current status id. Saving new text waits for the result before showing it,
     * then stores the returned id so a later clear can send it.
     */
    private void showEditStatusDialog() {
        EditDialog dialog = EditDialog.newInstance();
        dialog.setHint(R.string.set_status);
        dialog.setText(profile.getStatus());
        dialog.setOnDoneListener(s -> {
            if (TextUtils.isEmpty(s)) {
                statusSection.setText(getString(R.string.set_status));
                sectionAdapter.notifyDataSetChanged();
                profile.setStatus(null);

                Request request = new Request(217);
                request.put("login", userLogin);
                // setStatus(null) leaves the id alone, so the id of the status being cleared is
                // still read here.
                request.put("id", profile.getStatusId());

                MyLoveRequestManager
                        .from(getActivity())
                        .execute(
                                request,
                                new DefaultRequestListener(getActivity(), false));
            } else {
                Request request = new Request(216);
                request.put("login", userLogin);
                request.put("status", s);

                MyLoveRequestManager
                        .from(getActivity())
                        .execute(
                                request,
                                new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);

                                        if (isAdded()) {
                                            statusSection.setText(s);
                                            sectionAdapter.notifyDataSetChanged();
                                        }

                                        String id = resultData.getString("id");
                                        profile.setStatus(s);
                                        profile.setStatusId(id);
                                    }
                                });
            }
        });
        dialog.show(getParentFragmentManager(), "ProfileFragment");
    }

    /**
     * Shows a gift; delete actions are wired only on the own profile. Both actions ask for
     * confirmation, change the local data and the list first, and then send their request without
     * waiting for the answer.
     */
    private void showGiftDialog(final Gift gift) {
        final GiftDialogFragment dialog = GiftDialogFragment.newInstance(gift, isMyProfile);
        if (isMyProfile) {
            dialog.setActionListener(new GiftDialogFragment.ActionListener() {
                @Override
                public void onDeleteGift(final Gift gift) {
                    final QuestionDialog questionDialog = QuestionDialog.newInstance();
                    questionDialog.setMessageId(R.string.question_want_to_delete_gift);
                    questionDialog.setPositiveButton(R.string.ok, v -> {
                        // The gift leaves the section before the server answers, and the gift
                        // dialog closes afterwards.
                        giftSection.removeGift(gift);
                        sectionAdapter.notifyDataSetChanged();

                        sendRequestWithId(
                                670,
                                AppPreferences.getInstance().getLogin(),
                                gift.getId());
                        dialog.dismiss();

                    });
                    questionDialog.setNegativeButton(R.string.cancel, null);
                    questionDialog.show(getParentFragmentManager(), "ProfileFragment");
                }

                @Override
                public void onDeleteText(final Gift gift) {
                    final QuestionDialog questionDialog = QuestionDialog.newInstance();
                    questionDialog.setMessageId(R.string.question_want_to_delete_gift_text);
                    questionDialog.setPositiveButton(R.string.ok, v -> {
                        // Only the text is removed; the gift itself stays. The dialog hides its
                        // text, and the gift object loses its text in place.
                        dialog.hideText();

                        gift.setText(null);
                        sectionAdapter.notifyDataSetChanged();
                        sendRequestWithId(
                                671,
                                AppPreferences.getInstance().getLogin(),
                                gift.getId());

                    });
                    questionDialog.setNegativeButton(R.string.cancel, null);
                    questionDialog.show(getParentFragmentManager(), "ProfileFragment");
                }
            });
        }
        dialog.show(getParentFragmentManager(), "ProfileFragment");
    }


    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout while loading.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Feeds the strip adapter and picks what the photo area shows. An own profile with no photos
     * gets the add-photo placeholder and a hidden strip. Another profile with no photos gets the
     * default image for the user's sex above an empty strip. With any photos, only the strip
     * shows, and the page indicator appears only then.
     */
    private void showPhotos(Photo[] photos) {
        photosAdapter.setMainPhoto(user == null ? null : user.getMainPhoto());
        photosAdapter.setSex(user == null ? null : user.getSex());
        photosAdapter.setPhotos(photos == null ? null : Arrays.asList(photos));
        photoIndicator.forceUpdateItemCount();

        boolean empty = photos == null || photos.length <= 0;

        photoView.setImageResource(UserUtil.getDefaultPhoto((user != null) ? user.getSex() : null));
        photoView.setVisibility(!isMyProfile && empty ? View.VISIBLE : View.GONE);
        boolean showPhotosRecycler = isMyProfile && empty;
        emptyPhotoView.setVisibility(showPhotosRecycler ? View.VISIBLE : View.GONE);
        photosRecycler.setVisibility(showPhotosRecycler ? View.GONE : View.VISIBLE);
        photoIndicator.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Every caller reaches this method only after ACCESS_COARSE_LOCATION has been checked or
     * granted. The callback writes to the contact section only if isAdded() still holds when the
     * location arrives.
     */
    @SuppressLint("MissingPermission")
    private void showDistance(Profile profile) {
        // The target point is built from the profile's coordinates with an empty provider name so
        // it can be measured against the device location.
        Location profileLocation = new Location("");
        profileLocation.setLatitude(profile.getLatitude());
        profileLocation.setLongitude(profile.getLongitude());

        // The distance is measured against whatever last location the client delivers, once it
        // arrives.
        locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (isAdded()) {
                        String distance = LocationUtils.formatDistance(getContext(), profileLocation, location);
                        contactSection.setDistance(distance);
                        sectionAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProviders.of(this) scopes the view model to this fragment.
        viewModelFactory = Injection.createProfileFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProfileViewModel.class);

        LiveData sympathySent = viewModel.getSympathySent();
        // Raw ResourceObserver types are used, so each callback is cast to
        // ResourceObserver.Proc<Resource>. A successful send switches the button to cancel mode
        // and shows a snackbar. An error shows its message id when present, otherwise its text.
        ResourceObserver sentObserver = new ResourceObserver<>();
        sentObserver.setOnSuccess((ResourceObserver.Proc<Resource>) resource -> {
            showCancelSympathy();
            Snackbar.make(getView(), R.string.sympathy_sent, Snackbar.LENGTH_LONG).show();
        });
        sentObserver.setOnError((ResourceObserver.Proc<Resource>) resource -> {
            (resource.messageId != null ? Snackbar.make(getView(), resource.messageId.intValue(), Snackbar.LENGTH_LONG) : Snackbar.make(getView(), resource.message, Snackbar.LENGTH_LONG)).show();
        });
        sympathySent.observe(this, sentObserver);
        LiveData sympathyCanceled = viewModel.getSympathyCanceled();
        ResourceObserver canceledObserver = new ResourceObserver<>();
        // A successful cancel switches the button back to send mode and shows the rejected
        // snackbar.
        canceledObserver.setOnSuccess((ResourceObserver.Proc<Resource>) resource -> {
            showSendSympathy();
            Snackbar.make(getView(), R.string.sympathy_rejected, Snackbar.LENGTH_LONG).show();
        });
        canceledObserver.setOnError((ResourceObserver.Proc<Resource>) resource -> {
            (resource.messageId != null ? Snackbar.make(getView(), resource.messageId.intValue(), Snackbar.LENGTH_LONG) : Snackbar.make(getView(), resource.message, Snackbar.LENGTH_LONG)).show();
        });
        sympathyCanceled.observe(this, canceledObserver);

        // Boost text and active state reach the section only when it exists, which happens only on
        // the own profile. Empty status text is ignored.
        viewModel.getBoostStatus().observe(this, status -> {
            if (!TextUtils.isEmpty(status)) {
                if (null != boostSection) {
                    boostSection.setText(status);
                    sectionAdapter.notifyDataSetChanged();
                }
            }
        });
        // The boost event is observed with a handler that returns null, so the value itself is not
        // used here.
        viewModel.getBoostEvent().observe(this, new EventObserver<>(resource -> null));
        viewModel.getBoostState().observe(this, boostState -> {
            if ((null != boostSection) && (null != boostState) && (null != boostState.first)) {
                boostSection.setActive(boostState.first);
                sectionAdapter.notifyDataSetChanged();
            }
        });

        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        final View rootView = getView();
        // Without a stored login the screen closes before any request is built. This check relies
        // on preferences having been assigned in onCreate.
        if (TextUtils.isEmpty(preferences.getLogin())) {
            Crashlytics.logException(new Throwable("Unauthorized state"));
            getActivity().finish();
            return;
        }

        // The host activity's intent may carry a "confirm" message or a "linkPath" to resolve;
        // only the first one present is handled. The "confirm" dialog offers the raise screen with
        // request code 3.
        Intent activityIntent = getActivity().getIntent();

        if (activityIntent.hasExtra("confirm")) {
            String message = activityIntent.getStringExtra("confirm");
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.raise, v ->
                    startActivityForResult(new Intent(getActivity(), UpPositionActivityWithHistory.class), 3));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show(getParentFragmentManager(), "ProfileFragment");
        } else if (activityIntent.hasExtra("linkPath")) {
            // Resolve a short site link into the full url and open it
            Request request = new Request(650);
            request.put("url_path", activityIntent.getStringExtra("linkPath"));
            request.put("domain", "dating.example");

            MyLoveRequestManager
                    .from(getActivity())
                    .execute(
                            request,
                            new DefaultRequestListener(getActivity()) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);
                                    // The activity may be gone when the answer arrives, so the
                                    // link opens only while it exists. Any exception from parsing
                                    // or opening the url is swallowed.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    String longUrl = resultData.getString("url");
                                    try {
                                        Uri uri = Uri.parse(longUrl);
                                        NavigationUtils.openUri(getActivity(), uri);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                    );
        }


        // The sections were built in onViewCreated, which runs before this method, so
        // startRequests can fill them.
        setupSwipeRefresh(rootView);
        setupActions(rootView);
        startRequests();

        setHasOptionsMenu(true);
    }

    /**
     * Request code 3, used by the child screens started here, reloads the profile whatever the
     * result. Code 2 reloads only on RESULT_OK. Code 6 with RESULT_OK is dropped, and every other
     * case goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            startRequests();
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                startRequests();
            } else if (requestCode != 6) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the stored own login and the arguments. With arguments but no "login" key, userLogin
     * stays null and isMyProfile is false. Logins are compared ignoring case: stored "abc" and
     * argument "ABC" count as the own profile, and an empty stored login never does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppPreferences.getInstance();
        String myLogin = preferences.getLogin();
        if (getArguments() != null) {
            Bundle args = getArguments();
            {
                if (args.containsKey("login")) {
                    userLogin = args.getString("login");
                }

                if (args.containsKey("source")) {
                    source = args.getString("source");
                }
            }
        } else {
            userLogin = myLogin;
        }

        isMyProfile = (!TextUtils.isEmpty(myLogin) ? myLogin.equalsIgnoreCase(userLogin) : false);
    }

    public void setupToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            // The action bar is set up only when getActivity() is an AppCompatActivity.
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Makes the toolbar the action bar, with home shown as up and no title text.
     * getSupportActionBar is read right after setSupportActionBar has set it.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.user, menu);
    }

    /**
     * Only binds views and the placeholder photo click; nothing is loaded until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        appBarLayout = rootView.findViewById(R.id.appbar);
        nameView = rootView.findViewById(R.id.name);
        shortInfoView = rootView.findViewById(R.id.short_info);
        photoView = rootView.findViewById(R.id.photo);
        photosRecycler = rootView.findViewById(R.id.photos);
        emptyPhotoView = rootView.findViewById(R.id.empty_photo);
        ImageView mapView = rootView.findViewById(R.id.map);
        TextView distanceView = rootView.findViewById(R.id.distance);
        incognitoView = rootView.findViewById(R.id.incognito_mode);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_view);
        birthdayView = rootView.findViewById(R.id.birthday);
        onlineIndicator = rootView.findViewById(R.id.online_indicator);
        competitionButton = rootView.findViewById(R.id.competition);
        loadingProgress = rootView.findViewById(R.id.profile_wait);


        photoView.setOnClickListener(v -> openPhotoViewer());

        return rootView;
    }

    /**
     * Pull-to-refresh is allowed only while the app bar is fully expanded, at offset 0. Scrolling
     * the collapsed content therefore cannot start a reload.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        refreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener that disables refresh while the app bar is collapsed is removed here.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * Until the user result arrives, the menu keeps its inflated state. Visibility is split by
     * isMyProfile. The own profile stops after that, and for other users the favorite, block and
     * when-return items get their titles and extra rules.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (user == null) {
            return;
        }

        menu.findItem(R.id.vip).setVisible(!isMyProfile);

        menu.findItem(R.id.menu_favorite).setVisible(!isMyProfile);
        menu.findItem(R.id.menu_block).setVisible(!isMyProfile);
        menu.findItem(R.id.menu_abuse).setVisible(!isMyProfile);
        menu.findItem(R.id.menu_when_return).setVisible(!isMyProfile);
        menu.findItem(R.id.settings).setVisible(isMyProfile);
        menu.findItem(R.id.support).setVisible(isMyProfile);
        menu.findItem(R.id.logout).setVisible(isMyProfile);

        boolean online, sleeping;
        online = sleeping = false;
        if (!isMyProfile) {
            if (user instanceof UserCommon) {
                online = ((UserCommon) user).isOnline();
                // An empty last-seen value counts as sleeping, that is, never seen online.
                sleeping = ((UserCommon) user).getLastSeen().trim().length() <= 0;
            }
        } else {
            return;
        }

        String login = user.getLogin();
        // The two service logins "admin" and "news", in any case, get no block item.
        boolean service = login.equalsIgnoreCase("admin") || login.equalsIgnoreCase("news");
        boolean whenReturnSubscribed = user.isWhenReturnSubscribed();

        menu.findItem(R.id.menu_favorite).setTitle(user.isFavorite() ? R.string.delete_from_favorites : R.string.add_to_favorites);

        menu
                .findItem(R.id.menu_block)
                .setVisible(!service)
                .setTitle(user.isBlocked() ? R.string.unblock : R.string.block);

        // The return subscription item hides when the user is online or sleeping, so it shows only
        // for someone offline who has a last-seen time.
        menu
                .findItem(R.id.menu_when_return)
                .setVisible(online || sleeping ? false : true)
                .setTitle(whenReturnSubscribed ? R.string.stop_when_return : R.string.when_return);

    }

    /**
     * Handles menu items. Home navigates up inside NavigationActivity and finishes the host
     * activity anywhere else.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() instanceof NavigationActivity) {
                    Navigation.findNavController(getView()).navigateUp();
                } else {
                    getActivity().finish();
                }
                return true;
            case R.id.menu_abuse:
                startActivity(new Intent(getActivity(), AbuseUserActivity.class).putExtra("login", user.getLogin()));
                return true;
            case R.id.menu_favorite:
                // toggleFavorite changes the flag only after its request finishes, so the check
                // right after still sees the old value. A user who was a favorite therefore logs
                // the removal event.
                toggleFavorite();
                if (user.isFavorite()) {
                    AnalyticsUtils.logEvent("user_remove_from_favorites", analyticsParam);
                } else {
                    AnalyticsUtils.logEvent("user_add_to_favorites", analyticsParam);
                }
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_block:
                // Same timing as favorites: the flag read here is still the value from before the
                // toggle.
                toggleBlock();
                if (user.isBlocked()) {
                    AnalyticsUtils.logEvent("user_remove_from_blocked", analyticsParam);
                } else {
                    AnalyticsUtils.logEvent("user_add_to_blocked", analyticsParam);
                }
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_when_return:
                // Passes the current subscription; the method then asks for its opposite.
                toggleWhenReturn(user.isWhenReturnSubscribed());
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.settings:
                SettingsActivity.start(this);
                return true;
            case R.id.support:
                FeedbackCategoriesActivity.start(getContext());
                return true;
            case R.id.logout:
                LogoutHelper.logout(this, "ProfileFragment", analyticsParam);
                return true;
            case R.id.profile_link:
                final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                // The copied link is the site address followed by the shown login.
                final ClipData clip = ClipData.newPlainText("", "https://dating.example/" + userLogin);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), R.string.profile_link_copied, Toast.LENGTH_LONG).show();
                return true;
            case R.id.vip:
                if (user != null)
                    BuyVipActivityWithHistory.startForResult(
                            this,
                            userLogin,
                            isMyProfile,
                            user.getName(),
                            3);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Birthday line for another user's profile, visible only when the formatted birthday is
     * non-empty. On the own profile the birthday view and section stay hidden. It needs user set
     * and a non-null rootView.
     */
    public void updateBirthday(View rootView) {
        boolean haveBirthday = false;
        if (!isMyProfile) {
            String birthday = UserUtil.formatBirthday(rootView.getContext(), user.getBirthday());
            haveBirthday = !TextUtils.isEmpty(birthday);
            birthdaySection.setText(birthday);
            sectionAdapter.notifyDataSetChanged();
        }

        birthdayView.setVisibility(haveBirthday ? View.VISIBLE : View.GONE);
        birthdaySection.setVisible(haveBirthday);
    }

    public void setupActions(View rootView) {
        setupAlienActionsIfNeeded(rootView);
    }

    /**
     * Blocks or unblocks the shown user. Blocking a favorite first calls toggleFavorite, which
     * then takes its removal branch, so the two methods never call each other back and forth. On
     * success the flags change locally, and a broadcast carrying the new state and login is sent.
     * A toast worded by sex follows.
     */
    public void toggleBlock() {
        final Request request;
        if (user.isBlocked()) {
            request = new Request(259);
        } else {
            request = new Request(258);
            if (user.isFavorite()) {
                toggleFavorite();
            }
        }

        request.put("login", user.getLogin());

        MyLoveRequestManager.from(getActivity()).execute(
                request,
                new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        if (user != null) {
                            user.setBlocked(!user.isBlocked());
                            user.setFavorite(false);

                            boolean male = UserUtil.isMale(user.getSex());

                            Activity activity = getActivity();
                            if (activity != null) {
                                // The menu offers the action the changed flag now allows.
                                activity.invalidateOptionsMenu();
                                Intent broadcastIntent = new Intent("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION")
                                        .putExtra("isBlocked", user.isBlocked())
                                        .putExtra("userLogin", user.getLogin());
                                activity.sendBroadcast(broadcastIntent);

                                if (user.isBlocked()) {
                                    String text;
                                    if (male) {
                                        text = getString(R.string.add_to_block_b, user.getName());
                                    } else {
                                        text = getString(R.string.add_to_block_g, user.getName());
                                    }
                                    ToastHelper.show(activity, text);
                                } else {
                                    String text;
                                    if (male) {
                                        text = getString(R.string.delete_from_block_b, user.getName());
                                    } else {
                                        text = getString(R.string.delete_from_block_g, user.getName());
                                    }
                                    ToastHelper.show(activity, text);
                                    // Only an unblock sets the host activity's result to OK.
                                    activity.setResult(Activity.RESULT_OK);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Adds the shown user to favorites or removes them. Adding a blocked user first calls
     * toggleBlock, which takes its unblock branch. On success the favorite flag flips, blocked is
     * cleared and a toast worded by sex is shown. Only a removal sets RESULT_OK.
     */
    public void toggleFavorite() {
        final Request request;
        if (user.isFavorite()) {
            request = new Request(257);
        } else {
            request = new Request(256);
            if (user.isBlocked()) {
                toggleBlock();
            }
        }
        request.put("login", user.getLogin());

        MyLoveRequestManager.from(getActivity()).execute(
                request,
                new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        if (user != null) {
                            user.setFavorite(!user.isFavorite());
                            user.setBlocked(false);

                            boolean male = UserUtil.isMale(user.getSex());

                            Activity activity = getActivity();
                            if (activity != null) {
                                // The menu offers the action the changed flag now allows.
                                activity.invalidateOptionsMenu();
                                if (user.isFavorite()) {
                                    String text;
                                    if (male) {
                                        text = getString(R.string.add_to_favorites_b, user.getName());
                                    } else {
                                        text = getString(R.string.add_to_favorites_g, user.getName());
                                    }
                                    ToastHelper.show(activity, text);
                                } else {
                                    String text;
                                    if (male) {
                                        text = getString(R.string.delete_from_favorites_b, user.getName());
                                    } else {
                                        text = getString(R.string.delete_from_favorites_g, user.getName());
                                    }
                                    ToastHelper.show(activity, text);
                                    activity.setResult(Activity.RESULT_OK);
                                }
                            }
                        }
                    }
                }
        );
    }

    public void toggleWhenReturn(final boolean subscribed) {
        Request request = new Request(292);
        request.put("login", user.getLogin());
        // The request asks for the opposite of the current subscription. On success, the local
        // flag is set from subscribed rather than re-read, so true becomes false and false becomes true.
        request.put("subscribe", !subscribed);

        MyLoveRequestManager
                .from(getActivity())
                .execute(
                        request,
                        new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestError(final Request request, Bundle resultData) {
                                super.onRequestError(request, resultData);

                                // An error shows the server's error message as a toast, and the
                                // local flag stays as it was.
                                final String errorMessage = resultData.getString("error_message");
                                ToastHelper.showError(getActivity(), errorMessage);
                            }

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);

                                Activity activity = getActivity();
                                if (activity != null) {
                                    if (!subscribed) {
                                        user.setWhenReturnSubscribed(true);
                                        ToastHelper.show(activity, getString(R.string.when_return_subscribe_on));
                                    } else {
                                        user.setWhenReturnSubscribed(false);
                                        ToastHelper.show(activity, getString(R.string.when_return_subscribe_off));
                                    }
                                    activity.invalidateOptionsMenu();
                                    activity.setResult(Activity.RESULT_OK);
                                }
                            }
                        }
                );
    }

    /**
     * Android calls this only when the host activity handles configuration changes itself instead
     * of being recreated. A change to portrait or landscape then reloads the whole profile.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE ||
                orientation == Configuration.ORIENTATION_PORTRAIT) {
            startRequests();
        }
    }

    /**
     * The listener is added here and removed in onPause, so it acts only while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name tells the own profile apart from another user's in analytics.
        String screenName = isMyProfile ? "my_profile" : "profile";
        AnalyticsUtils.logEvent(
                "screen_view",
                Param.ofString("screen_name", screenName));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the location permission requested from the snackbar in the profile result,
            // so profile is already set. A grant shows the distance, and a denial does nothing.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDistance(profile);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TextView runs marquee scrolling only while selected, so the name is marked selected up
        // front.
        nameView.setSelected(true);

        sectionAdapter = new SectionedRecyclerAdapter();

        // Two columns. Section headers span both, and every other item takes one, so items sit two
        // per row.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (sectionAdapter.isHeader(position)) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new GridSpacesItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                        1,
                        2,
                        true,
                        false,
                        false));

        // Sections are added in display order: birthday, gifts, boost (own profile only), status,
        // about-me note, contacts, looking-for, interests, type, property, sexual preferences and
        // statistics. Their edit and send callbacks start screens with request code 3, so each
        // return reloads the profile. The birthday send callback reads user, so it needs the user
        // loaded.
        birthdaySection = new BirthdaySection(v -> SendGiftActivity.startForResult(this, userLogin, PhotosUtils.hasPhoto(user) ? user.getPhotoUrl(getActivity()) : null, user.getSex(), 3));
        sectionAdapter.addSection(birthdaySection);

        giftSection = new GiftSection(isMyProfile, new GiftSection.GiftOnClickListener() {
            @Override
            public void onGiftClick(final Gift gift) {
                showGiftDialog(gift);
            }

            @Override
            public void onSendGiftClick() {
                SendGiftActivity.startForResult(ProfileFragment.this, userLogin, PhotosUtils.hasPhoto(user) ? user.getPhotoUrl(getActivity()) : null, user.getSex(), 3);
            }
        });
        sectionAdapter.addSection(giftSection);

        if (isMyProfile) {
            boostSection = new BoostProfileSection(
                    v -> UpPositionActivity.start(view.getContext()),
                    v -> viewModel.boost());
            sectionAdapter.addSection(boostSection);
        }

        statusSection = new StatusSection(isMyProfile, this::showEditStatusDialog);
        sectionAdapter.addSection(statusSection);

        noteSection = new NoteSection(R.string.about_me, isMyProfile, this::showEditAboutDialog);
        sectionAdapter.addSection(noteSection);

        contactSection = new ContactSection(
                isMyProfile,
                v -> ProfileContactsEditActivity.startForResult(
                        ProfileFragment.this,
                        userLogin,
                        contacts,
                        3),
                v -> {
                    if (profile == null) {
                        return;
                    }

                    if (isMyProfile) {
                            PutOnMapActivity.startForResult(
                                    ProfileFragment.this,
                                    profile.getAddress(),
                                    profile.getLongitude(),
                                    profile.getLatitude(),
                                    UserUtil.isMale(user != null ? user.getSex() : null),
                                    3);
                    } else {
                        if (user != null) {
                            SearchOnMapActivity.startForResult(
                                    ProfileFragment.this,
                                    profile,
                                    user,
                                    3);
                        }
                    }
                },
                url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : String.format("https://%s", url))))
        );
        sectionAdapter.addSection(contactSection);

        findSection = new InfoSection(
                R.string.i_find,
                isMyProfile,
                new ArrayList<>(),
                () -> ProfileInfoEditActivity.startForResult(
                        ProfileFragment.this,
                        profile,
                        user,
                        3)
        );
        sectionAdapter.addSection(findSection);

        interestSection = new InterestSection(isMyProfile,
                new InterestSection.InterestSectionOnClick() {
                    @Override
                    public void onEditClick() {
                        ProfileInterestsEditActivity.startForResult(
                                ProfileFragment.this,
                                interests,
                                userLogin,
                                3
                        );
                    }

                    @Override
                    public void onInterestClick(ProfileInterest interest) {
                        if (isMyProfile) {
                            // The tag lookup stops a second tap from stacking another search
                            // dialog. Confirming builds a task stack with navigation tab 0 at the
                            // bottom and search settings for this interest on top.
                            DialogFragment existingDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_search_interest");
                            if (existingDialog == null) {
                                ConfirmDialog dialog = ConfirmDialog.newInstance();
                                dialog.setMessageId(R.string.to_search_with_same_interest);
                                dialog.setPositiveButton(R.string.yes, v -> {
                                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getContext());
                                    taskStackBuilder.addNextIntent(NavigationActivity.newTabIntent(getContext(), 0));
                                    taskStackBuilder.addNextIntent(SearchSettingsActivity.createIntent(getContext(), interest.getId()));
                                    taskStackBuilder.startActivities();
                                });
                                dialog.setNegativeButton(R.string.no, null);
                                dialog.show(getParentFragmentManager(), "dialog_search_interest");
                            }
                        } else {
                            // On another profile, tapping an interest offers to add it to the
                            // viewer's own interests.
                            showAddInterestDialog(interest.getName());
                        }
                    }
                }
        );
        sectionAdapter.addSection(interestSection);

        typeSection = new InfoSection(R.string.type, R.string.type_empty,
                isMyProfile,
                new ArrayList<>(),
                () -> ProfileTypeEditActivity.startForResult(ProfileFragment.this, profile, user, 3)
        );
        sectionAdapter.addSection(typeSection);

        propertySection = new InfoSection(R.string.property, R.string.own_empty,
                isMyProfile,
                new ArrayList<>(),
                () -> ProfilePropertyEditActivity.startForResult(ProfileFragment.this, profile, userLogin, 3)
        );
        sectionAdapter.addSection(propertySection);

        sexualPreferencesSection = new InfoSection(R.string.sexual_preferences, R.string.sexual_preferences_empty,
                isMyProfile,
                new ArrayList<>(),
                () -> SexSettingsActivity.startForResult(
                        ProfileFragment.this,
                        userLogin,
                        profile,
                        user,
                        3)
        );
        sectionAdapter.addSection(sexualPreferencesSection);

        statisticsSection = new StatisticsSection();
        sectionAdapter.addSection(statisticsSection);

        recyclerView.setAdapter(sectionAdapter);

        // The click reads the user's name, sex and birthday, so it needs the user loaded.
        birthdayView.setOnClickListener(v -> {
            BirthdayFragment dialog = BirthdayFragment.newInstance(user.getName(), UserUtil.isMale(user.getSex()), user.getBirthday(), user.getAge());
            dialog.setOnSendGiftListener(v1 -> SendGiftActivity.startForResult(this, userLogin, PhotosUtils.hasPhoto(user) ? user.getPhotoUrl(getActivity()) : null, user.getSex(), 3));
            dialog.show(getParentFragmentManager(), "ProfileFragment");
        });
        // The add-photo placeholder uses request code 3, so the strip reloads after a photo is
        // added.
        emptyPhotoView.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), CreateNewPhotoActivity.class), 3));


        // A horizontal strip with a snap helper, so each swipe settles on one photo, and the
        // indicator follows the strip.
        photosRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new ProfilePhotosAdapter(GlideApp.with(this), photo -> ProfileFragment.this.openPhoto(photo));
        photosRecycler.setAdapter(photosAdapter);

        // Pull-to-refresh is disabled while the photos are being dragged
        photosRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshLayout.setEnabled(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(photosRecycler);

        photoIndicator = view.findViewById(R.id.circleIndicator);
        photoIndicator.setRecyclerView(photosRecycler);

    }

    /**
     * Receives each result of the load batch. Every result is stored in its field, and the result
     * that completes the count triggers all section updates. Any error closes the screen.
     */
    class ProfileRequestListener extends DefaultRequestListener {

        ProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestError(final Request request, Bundle resultData) {
            super.onRequestError(request, resultData);

            // Nothing is shown or closed once getActivity() is gone.
            if (getActivity() != null) {
                // A single failed request shows its error message and finishes the host activity.
                final String errorMessage = resultData.getString("error_message");
                ToastHelper.showError(getActivity(), errorMessage);
                getActivity().finish();
            }

        }

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // A result that arrives while getActivity() is null or isAdded() is false returns here before the
            // counter is incremented. That batch then never reaches the section updates.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // Albums are flattened into one array: sizes are summed first, then photos are copied
            // in album order, so albums of 2 and 3 photos give an array of 5. albums must be
            // non-null. For another profile, the array is cut to visible photos before
            // updatePhotos reorders it.
            if (request.equals(albumsRequest)) {
                hideBigPhoto = resultData.getString("hide_big_photo");
                ArrayList<Album> albums = resultData.getParcelableArrayList("albums");
                int count = 0;
                for (Album album : albums) {
                    count += album.size();
                }

                photos = new Photo[count];
                int i = 0;
                for (Album album : albums) {
                    for (Photo photo : album) {
                        photos[i] = photo;
                        ++i;
                    }
                }

                photos = isMyProfile ? photos : PhotosUtils.filterVisible(photos);

                updatePhotos();
            } else if (request.equals(profileRequest)) {
                profile = resultData.getParcelable("profile");

                incognitoView.setVisibility(profile.isIncognito() ? View.VISIBLE : View.GONE);

                // Sympathy controls apply only to other profiles, where the buttons exist. A null
                // or UNAVAILABLE state swaps the sympathy button for the VIP button. READY and
                // SENDED get the clickable send and cancel modes. MUTUAL, REJECTED, EXPIRED and
                // UNAVAILABLE only change the text or icon and drop the click.
                if (!isMyProfile) {
                    Profile.SympathyState state = profile.getSympathyState();
                    boolean unavailable = state == null || state == Profile.SympathyState.UNAVAILABLE;
                    sympathyButton.setVisibility(unavailable ? View.GONE : View.VISIBLE);
                    vipButton.setVisibility(unavailable ? View.VISIBLE : View.GONE);
                    if (state != null) {
                        switch (state) {
                            case READY:
                                showSendSympathy();
                                break;

                            case SENDED:
                                showCancelSympathy();
                                break;

                            case MUTUAL:
                                sympathyButton.setText(R.string.sympathy_mutual);
                                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        sympathyButton,
                                        0, R.drawable.ic_action_sympathy_matched,
                                        0, 0);
                                sympathyButton.setOnClickListener(null);
                                break;

                            case REJECTED:
                                sympathyButton.setText(R.string.sympathy_rejected);
                                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        sympathyButton,
                                        0, R.drawable.ic_action_sympathy_rejected,
                                        0, 0);
                                sympathyButton.setOnClickListener(null);
                                break;

                            case EXPIRED:
                                sympathyButton.setText(R.string.sympathy_burned);
                                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        sympathyButton,
                                        0, R.drawable.ic_action_sympathy,
                                        0, 0);
                                sympathyButton.setOnClickListener(null);
                                break;

                            case UNAVAILABLE:
                                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        sympathyButton,
                                        0, R.drawable.ic_action_sympathy_unavailable,
                                        0, 0);
                                sympathyButton.setOnClickListener(null);
                        }
                    }
                }

                Integer sympathyCount = profile.getSympathyCount();
                statisticsSection.setCount(sympathyCount);

                // The location is shown whenever it has a name. Distance is computed only for
                // other profiles with both coordinates non-zero, so a zero coordinate counts as
                // unknown. Without coarse location permission, a snackbar offers to ask for it
                // with code 1; otherwise the distance is shown at once.
                String profileLocationName = profile.getLocationName();
                if (!TextUtils.isEmpty(profileLocationName)) {
                    double latitude = profile.getLatitude();
                    double longitude = profile.getLongitude();

                    contactSection.setLocation(profileLocationName, longitude, latitude);
                    if (!isMyProfile && (latitude != 0 && longitude != 0)) {
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            Snackbar snackbar = Snackbar.make(
                                    getView(),
                                    R.string.need_access_coarse_location,
                                    Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.ok, view ->
                                            ProfileFragment.this.requestPermissions(
                                                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1));
                            snackbar.show();
                        } else {
                            ProfileFragment.this.showDistance(profile);
                        }
                    }
                }

                updateCompetitionButton();
            } else if (request.equals(contactsRequest)) {
                // Contacts and interests are only stored here; they are read when the batch ends.
                contacts = resultData.getParcelable("profile_contacts");
            } else if (request.equals(interestsRequest)) {
                interests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");
            } else if (request.equals(userRequest)) {
                user = resultData.getParcelable("user");

                // The incognito badge opens privacy settings on the own profile. On another
                // profile it opens the incognito dialog, passing hideBigPhoto as it stands at
                // click time.
                incognitoView.setOnClickListener(v -> {
                    if (isMyProfile) {
                        PrivacySettingsActivity.start(getContext());
                    } else {
                        IncognitoFragment.newInstance(
                                user.getLogin(),
                                user.getName(),
                                user.getSex(),
                                hideBigPhoto)
                                .show(getParentFragmentManager(), "incognito_dialog_tag");
                    }
                });

                // The toolbar becomes the action bar once the user has loaded.
                setupToolbar();

                // On the own profile, the user's account info, sex, search interests and number
                // are copied into shared storage.
                if (isMyProfile) {
                    preferences.setAccountInfo(user.getAccountInfo());
                    preferences.setSex(user.getSex());
                    preferences.setSearchInterests(((UserOwner) user).getSearchInterests());
                    NumberUtil.save(((UserOwner) user).getNumber());
                }

                updateBirthday(getView());
            }

            // All sections are filled once every request of the batch has finished
            ++completedRequestCount;
            if (completedRequestCount == pendingRequestCount) {
                // Resetting the counter lets the next refresh count from zero again.
                completedRequestCount = 0;

                // These updates run only here, after all five results, because they read user,
                // profile, contacts and interests together. A single notifyDataSetChanged covers
                // them all.
                updateAboutMe();
                updateSexualPreferencesSection();
                updateContactsSection();
                updateGiftsSection();
                updateInterestsSection();
                updatePropertySection();
                updateStatusSection();
                updateTypeSection();

                updateHeader();

                updateFindSection();

                sectionAdapter.notifyDataSetChanged();
                showContent();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Decides whether the about-me text counts as present and sets the note section. Null, empty
     * or a single space count as absent. Absent text hides the note on another profile and shows
     * the empty prompt on the own one; present text is shown in both cases.
     */
    private void updateAboutMe() {
        String aboutMe = profile.getAboutMe();
        if (!TextUtils.isEmpty(aboutMe)) {
            hasAboutMe = !(aboutMe.equalsIgnoreCase(" ") || aboutMe.equalsIgnoreCase(""));
        } else {
            hasAboutMe = false;
        }

        if (!hasAboutMe && !isMyProfile) {
            noteSection.setVisible(false);
        } else if (hasAboutMe && !isMyProfile) {
            noteSection.setText(aboutMe);
        } else if (!hasAboutMe && isMyProfile) {
            noteSection.setText(getString(R.string.profile_aboutme_empty));
        } else if (hasAboutMe && isMyProfile) {
            noteSection.setText(aboutMe);
        }
    }

}
