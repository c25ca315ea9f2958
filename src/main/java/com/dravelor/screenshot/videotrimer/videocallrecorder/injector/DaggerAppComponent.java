/*
 * Wires the app's object graph: a builder that requires an Application creates the component,
 * whose constructor builds every provider once, and the inject methods then fill fields of the
 * activity, fragments and a view model from those providers. Repositories, the view model factory
 * and the five fragments are wrapped in DoubleCheck, so each is made on first request and reused
 * for the life of this component. The HomeViewModel and FilesViewModel providers make a new
 * instance on every get. View models are reached through a class-keyed map of providers given to
 * ViewModelFactory, so none is built until it is looked up.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.injector;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication;
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity;
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity_MembersInjector;
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.HomeFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.HomeFragment_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.ImagesFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.ImagesFragment_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment_MembersInjector;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.VideosFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.VideosFragment_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.FileRepository;
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.FileRepository_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.HomeRepository;
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.HomeRepository_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.FilesViewModel;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.FilesViewModel_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.HomeViewModel;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.HomeViewModel_Factory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.HomeViewModel_MembersInjector;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.ViewModelFactory;
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    private Provider<FileRepository> fileRepositoryProvider;

    private Provider<FilesViewModel> filesViewModelProvider;

    private Provider<HomeFragment> homeFragmentProvider;

    private Provider<HomeRepository> homeRepositoryProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<ImagesFragment> imagesFragmentProvider;

    /**
     * Holds two entries, HomeViewModel and FilesViewModel, each keyed by its class and mapped to
     * the provider that builds it.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
            mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<SettingsFragment> settingsFragmentProvider;

    private Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider;

    private Provider<VideosFragment> videosFragmentProvider;

    /**
     * One memoized ViewModelFactory that every inject method for a fragment hands out through
     * BaseFragment_MembersInjector.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Reachable only through Builder.build, which has already checked that an Application was set.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static AppComponent.Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.homeRepositoryProvider = DoubleCheck.provider(HomeRepository_Factory.create());
        this.homeViewModelProvider = HomeViewModel_Factory.create(homeRepositoryProvider);
        this.fileRepositoryProvider = DoubleCheck.provider(FileRepository_Factory.create());
        this.filesViewModelProvider = FilesViewModel_Factory.create(fileRepositoryProvider);
        // builder(2) is sized for the two entries. The raw casts let the typed view model
        // providers go in as Provider<ViewModel>.
        this.mapOfClassOfAndProviderOfViewModelProvider =
                MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                        .put(HomeViewModel.class, (Provider) homeViewModelProvider)
                        .put(FilesViewModel.class, (Provider) filesViewModelProvider)
                        .build();
        // Wrapping in DoubleCheck means every fragment injected by this component receives the
        // same ViewModelFactory and so the same view model map.
        this.viewModelFactoryProvider =
                DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
        // The fragment providers are memoized, so MainActivity receives one instance of each
        // fragment for the component's lifetime.
        this.homeFragmentProvider = DoubleCheck.provider(HomeFragment_Factory.create((Provider) viewModelFactoryProvider));
        this.imagesFragmentProvider = DoubleCheck.provider(ImagesFragment_Factory.create((Provider) viewModelFactoryProvider));
        this.settingsPreferenceFragmentProvider = DoubleCheck.provider(SettingsPreferenceFragment_Factory.create());
        // Receives the same memoized preference fragment provider that injectMainActivity and
        // injectSettingsFragment read.
        this.settingsFragmentProvider = DoubleCheck.provider(SettingsFragment_Factory.create((Provider) viewModelFactoryProvider,
                settingsPreferenceFragmentProvider));
        this.videosFragmentProvider = DoubleCheck.provider(VideosFragment_Factory.create((Provider) viewModelFactoryProvider));
    }

    @Override
    public void inject(AndroidApplication application) {

    }


    @Override
    public void inject(MainActivity mainActivity) {
        injectMainActivity(mainActivity);
    }

    @Override
    public void inject(HomeFragment fragment) {
        injectHomeFragment(fragment);
    }

    @Override
    public void inject(ImagesFragment fragment) {
        injectImagesFragment(fragment);
    }

    @Override
    public void inject(SettingsFragment fragment) {
        injectSettingsFragment(fragment);
    }

    @Override
    public void inject(SettingsPreferenceFragment fragment) {

    }

    @Override
    public void inject(HomeViewModel homeViewModel) {
        injectHomeViewModel(homeViewModel);
    }

    @Override
    public void inject(VideosFragment fragment) {
        injectVideosFragment(fragment);
    }

    /**
     * A second MainActivity injected by this component gets the very same five fragment objects as
     * the first, because every provider here is memoized.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
        MainActivity_MembersInjector.injectHomeFragment(instance, homeFragmentProvider.get());
        MainActivity_MembersInjector.injectImagesFragment(instance, imagesFragmentProvider.get());
        MainActivity_MembersInjector.injectSettingsFragment(
                instance, settingsFragmentProvider.get());
        MainActivity_MembersInjector.injectSettingsPreferenceFragment(
                instance, settingsPreferenceFragmentProvider.get());
        MainActivity_MembersInjector.injectVideosFragment(instance, videosFragmentProvider.get());
        return instance;
    }

    /**
     * Fills only the view model factory field that BaseFragment_MembersInjector sets.
     * ImagesFragment and VideosFragment are handled the same way.
     */
    private HomeFragment injectHomeFragment(HomeFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
    }

    private ImagesFragment injectImagesFragment(ImagesFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
    }

    /**
     * The preference fragment given here is the same object that injectMainActivity passes to
     * MainActivity.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        SettingsFragment_MembersInjector.injectSettingsPreferenceFragment(
                instance, settingsPreferenceFragmentProvider.get());
        return instance;
    }

    /**
     * Uses the same memoized HomeRepository that HomeViewModel_Factory injects, so view models
     * made either way share one repository.
     */
    private HomeViewModel injectHomeViewModel(HomeViewModel instance) {
        HomeViewModel_MembersInjector.injectRepository(instance, homeRepositoryProvider.get());
        return instance;
    }

    private VideosFragment injectVideosFragment(VideosFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        return instance;
    }

    /**
     * Collects the Application and is the only path to the private constructor.
     */
    private static final class Builder implements AppComponent.Builder {
        private Application application;

        @Override
        public AppComponent build() {
            // Calling build before application(...) fails here with a message naming the
            // Application class.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        @Override
        public Builder application(Application application) {
            // checkNotNull rejects null at once, so the field stays null only if this setter was
            // never called. It returns this so calls can be chained.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }
}
