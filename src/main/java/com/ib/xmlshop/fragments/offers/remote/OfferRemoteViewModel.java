/*
 * Holds the paged, server-backed offer list for one category and exposes it to the screen through
 * LiveData. init reads the fragment arguments once, resolves the category for its title and info,
 * picks the sort order and fetches page 1. Later pages of 24 offers are fetched on demand as the
 * adapter asks for positions. Each fetch runs on an IO thread, then merges its offers into the
 * shared offers map, keyed by list position, on the main thread. reload and setOrderBy drop
 * everything and restart from page 1, and isLoading keeps a page from being requested twice at
 * once.
 */
package com.ib.xmlshop.fragments.offers.remote;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.CategoryInfo;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.user.LoginTracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class OfferRemoteViewModel extends ViewModel {

    /**
     * Sort key passed to the repository; init replaces it with the selected sort type's key when
     * the settings supply one, and setOrderBy changes it.
     */
    public String orderBy="id";
    private static final String TAG="OfferRemoteViewModel";
    private final CompositeDisposable disposable=new CompositeDisposable();
    public final List<SortType> sortTypes= SettingsProvider.getInstance().getOffersSortType();
    private Long categoryId;
    private Long parentId;
    private CategoryInfo info=new CategoryInfo();
    private boolean init=false;
    private RemoteRepository repository;
    /**
     * Position-to-offer map; the same instance is the initial value of offersLiveData, so
     * observers of getOffers hold this very map and see pages merged into it without a new value
     * being posted.
     */
    public final HashMap<Integer, Offer>offers=new HashMap<>();
    public LiveData<HashMap<Integer, Offer>>getOffers;
    private int filterNumber;

    private int size=0;
    private MutableLiveData<HashMap<Integer,Offer>>offersLiveData;
    private MutableLiveData<LoadingStatus>status;
    private MutableLiveData<OfferPage>offerPageLiveData;
    private MutableLiveData<Integer>sizeLiveData;
    private MutableLiveData<String>titleLiveData;
    private MutableLiveData<CategoryInfo>categoryInfo;
    private SingleLiveEvent<Boolean>reloadLiveEvent=new SingleLiveEvent<>();
    private int selectedSortintPosition=0;
    /**
     * Number of pages reported by the last successful fetch; until then it is Integer.MAX_VALUE,
     * so isPageLoaded never treats a page as past the end.
     */
    private int pageCount=Integer.MAX_VALUE;
    private LoginTracker loginTracker=new LoginTracker();
    private SingleLiveEvent<Boolean>snackbarErrorEvent=new SingleLiveEvent<>();
    public PublishSubject<Boolean> showErrorSubject = PublishSubject.create();


    private String json;


    public int getFilterNumber() {
        return filterNumber;
    }



    public LiveData<Boolean>getReloadEvent(){
        return reloadLiveEvent;
    }

    public LiveData<Boolean>getSnackbarErrorEvent() {
        return snackbarErrorEvent;
    }

    public void setStatus(LoadingStatus status) {
       this.status.setValue(status);
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public Long getCategoryId() {
        // The "all offers" item's negative id lists its parent, as getOffersByCategory does.
        return categoryId != null && categoryId < 0 ? parentId : categoryId;
    }

    public LiveData<OfferPage> getOfferPage() {
        return offerPageLiveData;
    }

    public LiveData<Integer>getSize(){
        return sizeLiveData;
    }

    public LiveData<String>getTitle(){
        return titleLiveData;
    }



    public LiveData<CategoryInfo>getInfo() {
        return categoryInfo;
    }

    public OfferRemoteViewModel() {
        repository = XmlShopApplication.getApplication().getRemoteRepository();
        offersLiveData = new MutableLiveData<>(offers);
        getOffers = offersLiveData;
        status = new MutableLiveData<LoadingStatus>();
        offerPageLiveData = new MutableLiveData<>();
        sizeLiveData = new MutableLiveData<>(0);
        titleLiveData=new MutableLiveData<>();
        categoryInfo=new MutableLiveData<>();


    }

    /**
     * Runs only once per ViewModel, so a recreated fragment calling it again keeps the loaded
     * offers instead of fetching afresh. The filter count is written into info after info has been
     * published, on the same object.
     */
    public void init(Bundle bundle) {
        if(init)
            return;
        if (bundle!=null
                )
        extractArguments(bundle);
        Category category = CategoriesRepository.getCategoryById(categoryId);
        if (category != null) {
            this.info=new CategoryInfo(category.getInfo());
          categoryInfo.setValue(info);
            info.filterCount=filterNumber;

            setToolbarTitle(category.getName());
        }

        // Only the first entry is checked for a key before the saved position's entry is read.
        if(sortTypes!=null&&sortTypes.size()>0&&sortTypes.get(0).orderBy!=null)
            orderBy=sortTypes.get(selectedSortintPosition).orderBy;
        loadMoreOffers(1);
        init=true;


    }

        private void extractArguments (Bundle bundle){
            if (bundle == null)
                return;
            // Bundle.getLong returns 0 for a missing key, so without these arguments the category
            // and parent ids are 0, not null.
            categoryId=   bundle.getLong("category");
            parentId = bundle.getLong("parent");
            filterNumber = bundle.getInt("FILTER COUNT",0);
            json=bundle.getString("filterJSON",null);

                }


        private void setToolbarTitle(String title) {
        titleLiveData.postValue(title);
    }


    /**
     * Per-page flag, keyed by page number, that is set while a request for that page is pending.
     */
    private SparseBooleanArray isLoading=new SparseBooleanArray();
    private void loadMoreOffers(final int page){
       Timber.v("loadMoreOffers() called with: page = [" + page + "]");
        // Skips a page already in flight, which happens when several unloaded positions of the
        // same page are bound in a row.
        if(isLoading.get(page,false))
            return;
        isLoading.put(page,true);

        // An empty list shows the full loading state; otherwise the loading indicator is shown
        // alongside the existing content.
        if(offers.size()==0)
            status.setValue(LoadingStatus.LOADING);
       else
            status.setValue(LoadingStatus.LOADING_AND_CONTENT);

       disposable.add(Observable.fromCallable(new Callable<FetchResult<OfferPage>>() {
           @Override
           public FetchResult<OfferPage> call() throws Exception {
               return repository.getOffersByCategory(categoryId, page,orderBy,json,parentId);
           }
       })
       .subscribeOn(Schedulers.io())
       .observeOn(AndroidSchedulers.mainThread())
       .subscribe(new Consumer<FetchResult<OfferPage>>() {
           @Override
           public void accept(FetchResult<OfferPage> res) throws Exception {
               isLoading.put(page,false);
               if(res.success) {

                   if(res.result!=null) {
                       status.setValue(LoadingStatus.SHOW_CONTENT);
                       Timber.v("POSITION "+(page-1)*24);
                       // Offers arrive keyed by their list position, so putAll fills the gap for
                       // this page; for page 2 the keys start at (2-1)*24 = 24.
                       offers.putAll(res.result.offers);
                       size = res.result.totalCount;
                       pageCount=res.result.pageCount;
                       offerPageLiveData.setValue(res.result);
                   }
                   else {
                       // A successful response without a result keeps the page marked as loading,
                       // so later requests for that page return early until reset clears the
                       // flags.
                       isLoading.put(page, true);
                   }
               }
               else {
                   // A failure with nothing on screen shows the error state; with content already
                   // shown, the list stays and a one-shot snackbar event is raised instead.
                   if(offers.size()==0)
                    status.setValue(LoadingStatus.ERROR);
                   else {
                       status.setValue(LoadingStatus.SHOW_CONTENT);
                       snackbarErrorEvent.setValue(true);
                   }
               }

           }
       }, new Consumer<Throwable>() {
           @Override
           public void accept(Throwable throwable) throws Exception {
               Timber.e(throwable);
               // Clearing the flag lets the same page be requested again on the next bind.
               isLoading.put(page,false);


           }
       }));

    }

    private void reset() {
        Timber.v("RESET");
        // clear cancels pending fetches so a page for the old sort or category cannot merge into
        // the emptied map, and unlike dispose it leaves the container usable for new requests.
        disposable.clear();
        isLoading.clear();
        offers.clear();
    }

    private void loadMore(int  position){

        Timber.v("loadMore() called with: position = [" + position + "]");
       // Pages are 1-based and hold 24 offers: position 30 gives 30/24 = 1, so page 2.
       int page=(position/24)+1;
       loadMoreOffers(page);

    }

    public void reload(){
        Timber.v("RELOAD");
        categoryInfo.setValue(info);
        reloadLiveEvent.setValue(true);
        // reset must run before the fetch; otherwise a still-set flag for page 1 would make
        // loadMoreOffers return without loading.
        reset();
           loadMoreOffers(1);
    }

    public void setOrderBy(String orderBy,int position) {
        Timber.v("SET ORDER BY");

        // Choosing the current order again does nothing, so the list is neither reset nor
        // reloaded.
        if(this.orderBy.equals(orderBy))
            return;

        this.orderBy=orderBy;
        selectedSortintPosition=position;
        reload();

    }
    @Override
    protected void onCleared() {
        // Disposing cancels pending fetches so their callbacks do not run after the ViewModel is
        // gone.
        disposable.dispose();

        super.onCleared();
    }


    public void restoreState(Bundle savedInstanceState) {
    }



    public void requestOffer(int position) {
        Timber.v("REQUEST OFFER "+ position);
        loadMore(position);
    }

    /**
     * Prefetches once the user is in the second half of a page: position 40 gives 40 % 24 = 16,
     * which is at least 12, so page 40/24 + 2 = 3 is fetched unless it is already present.
     */
    public void checkForNextPage(int position) {

         Timber.v("CHECK FOR NEXT PAGE CALLED "+position);
        if(position%24>=12){
            int nextPage=getNextPageByPosition(position);
            Timber.v("NEXT PAGE "+nextPage);
            if(!isPageLoaded(nextPage))
                loadMoreOffers(nextPage);

        }

    }

    private int getNextPageByPosition(int position) {
        return (position/24)+2;
    }

    /**
     * A page counts as loaded when its first position, (page-1)*24, is in the map; pages beyond
     * pageCount count as loaded so nothing past the end is requested.
     */
    private boolean isPageLoaded(int page) {
        if(page>pageCount)
            return true;
        return offers.get((page-1)*24)!=null;
    }

    public int getSelectedSorting() {
        return selectedSortintPosition;
    }

    public String getJSON() {
        return json;
    }

    /**
     * Reloads only when the login tracker reports that a refresh is needed.
     */
    public void checkLogin() {
        if (loginTracker.needsRefresh())
            reload();
    }
}
