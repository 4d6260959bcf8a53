/*
 * Turns each login() or register() call into a repository request through switchMap on a trigger
 * LiveData. Setting the trigger makes switchMap call the repository with the fields as they are at
 * that moment and forward the reply. Setters must therefore run before the trigger. Each new
 * request replaces the previous source, so observers get only the latest reply.
 */
package ru.quavinia.android.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.Registration;

/**
 * Holds the login and registration form values. login() and register() send what was set last;
 * each reply arrives through loginResult() or registrationResult().
 */
public class IndexViewModel extends ViewModel {

    private String login;
    private String password;
    private String name;
    private String email;
    private String source;

    private final MutableLiveData<Boolean> loginTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> registrationTrigger = new MutableLiveData<>();

    private final LiveData<Response<Login, LoginError>> loginResult;
    private final LiveData<Response<Registration, RegistrationError>> registrationResult;

    public IndexViewModel(RegistrationRepository registrationRepository, LoginRepository loginRepository) {
        // switchMap reacts to the trigger only while loginResult has an active observer, so the
        // screen must observe it for login() to reach the repository. The fields are read when the
        // lambda runs, not when they were set.
        loginResult = Transformations.switchMap(loginTrigger, v -> loginRepository.login(login, password));
        registrationResult = Transformations.switchMap(registrationTrigger,
                v -> registrationRepository.quickRegistration(email, name, source));
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Every call sets a value, even the same true, so a second tap re-runs the repository call
     * with the current login and password.
     */
    public void login() {
        loginTrigger.setValue(true);
    }

    public void register() {
        registrationTrigger.setValue(true);
    }

    public LiveData<Response<Login, LoginError>> loginResult() {
        return loginResult;
    }

    public LiveData<Response<Registration, RegistrationError>> registrationResult() {
        return registrationResult;
    }
}
