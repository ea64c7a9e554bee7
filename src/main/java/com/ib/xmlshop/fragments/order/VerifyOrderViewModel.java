/*
 * Runs cart validation off the main thread and exposes the outcome as a LiveData state plus the
 * last result. load sets LOADING, then calls ValidateCartRepository.validateCart on an io thread.
 * Back on the main thread, it stores the result before posting its state, so an observer that
 * reads getResult on that state sees the matching result. Running work is held in a
 * CompositeDisposable, which is disposed in onCleared.
 */
package com.ib.xmlshop.fragments.order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.repositories.ValidateCartRepository;
import com.ib.xmlshop.fragments.order.validate.ValidationResult;
import com.ib.xmlshop.fragments.order.validate.VerifyState;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class VerifyOrderViewModel extends ViewModel {


    private ValidateCartRepository repository;
    private ValidationResult result;
    private CompositeDisposable mCompositeDisposable;
    private MutableLiveData<VerifyState> mVerifyStateMutableLiveData;

    public VerifyOrderViewModel() {
        // The repository is built from the application-wide remote repository.
        repository = new ValidateCartRepository(XmlShopApplication.getApplication().getRemoteRepository());
        mCompositeDisposable = new CompositeDisposable();
        mVerifyStateMutableLiveData = new MutableLiveData<>();
    }


    /**
     * Each call resets the state to LOADING and starts a new validation, then returns the same
     * LiveData instance.
     */
    public LiveData<VerifyState> getState(){
        load();
        return mVerifyStateMutableLiveData;
    }

    /**
     * Null until the first validation succeeds.
     */
    public ValidationResult getResult() {
        return result;
    }

    @Override
    protected void onCleared() {
        // Disposing stops delivery of a validation still in flight once the owner is gone.
        mCompositeDisposable.dispose();
        super.onCleared();
    }

    private void load(){
        // setValue only works on the main thread, so getState must be called from there.
        mVerifyStateMutableLiveData.setValue(VerifyState.LOADING);
        mCompositeDisposable.add(
                Single.fromCallable(new Callable<ValidationResult>() {
                    @Override
                    public ValidationResult call() throws Exception {
                        return  repository.validateCart();
                    }
                }).subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<ValidationResult>()
                      {
                          @Override
                          public void accept(ValidationResult validationResult) throws Exception {
                              // Stored before the state is posted, because the fragment reads the
                              // result when it handles the state.
                              result = validationResult;
                              mVerifyStateMutableLiveData.postValue(validationResult.state);
                          }
                      })
        );
    }
}
