/*
 * Drives the filter screen for one category's offers. The arguments carry a category id and an
 * optional filter JSON, and onViewCreated passes both to FiltersViewModel.init. LiveData observers
 * then build the price range, the property rows, the sales-note checkboxes and the sale switch,
 * and switch the content, loading and error layers on and off. User edits write into the view
 * model and then call showFilteredAmount, which disables the show button until the filtered-amount
 * observer enables it again. The show button calls popStack twice and then opens an offers
 * fragment built from the view model's JSON and filter count.
 */
package com.ib.xmlshop.fragments.filters;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.filters.model.PriceInfo;
import com.ib.xmlshop.fragments.filters.model.SalesNotesInfo;
import com.ib.xmlshop.fragments.filters.model.json.FilterValue;
import com.ib.xmlshop.fragments.filters.model.json.FiltersApiJSON;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import timber.log.Timber;

public class FiltersApiFragment extends BaseFragment {


    /**
     * Argument keys: newInstance writes them and onViewCreated reads them back.
     */
    public static final String CATEGORY_ID = "categoryId";
    public static final String FILTER_JSON = "filter_json";

    private Button showButton;
    private FiltersViewModel viewModel;

    private SwitchCompat filterSaleSwitchCompat;
    private Button clearButton;
    private View llFiltersPrice;
    private RangeSeekBar filterPriceRangeSeekBar;
    private EditText minPriceTextArea;
    private EditText maxPriceTextArea;
    private View contentView;
    private View loadingView;
    private View errorView;
    private View salesNotes, ll_properties;
    /**
     * Checkboxes now shown for sales notes. setupSalesNotes rebuilds this list, the clear button
     * unchecks every entry, and onDestroyView empties it.
     */
    private ArrayList<CheckBox> salesNotesViews = new ArrayList<>();

    /**
     * Disposed in onDestroyView together with the view teardown.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Read from the arguments in onViewCreated and passed to the offers builder. It is a boxed
     * Long so that onDestroyView can set it to null.
     */
    private Long categoryID;

    /**
     * The JSON is stored only when it is non-null, so onViewCreated's getString default of null
     * covers an absent filter.
     */
    public static Fragment newInstance(long categoryId, String json) {
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, categoryId);

        if (json != null) {
            args.putString(FILTER_JSON, json);
        }

        Fragment fragment = new FiltersApiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filters_remote, container, false);
        // Walks the whole inflated tree before it is returned, so a touch on any non-EditText view
        // hides the keyboard.
        setupUI(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, and init runs with the arguments each time
        // the view is created.
        viewModel = ViewModelProviders.of(this).get(FiltersViewModel.class);

        setToolbarTitle(getString(R.string.filters_title));
        hideChatButton();

        showButton = view.findViewById(R.id.buttonShow);
        clearButton = view.findViewById(R.id.buttonClear);
        contentView = view.findViewById(R.id.layout_content);
        loadingView = view.findViewById(R.id.layout_loading);
        errorView = view.findViewById(R.id.layout_error);
        ll_properties = view.findViewById(R.id.ll_parameters_switch);
        llFiltersPrice = view.findViewById(R.id.ll_filters_price);
        // Assumes arguments are present, as newInstance always sets them.
        categoryID = getArguments().getLong(CATEGORY_ID);
        String filterJson =  getArguments().getString(FILTER_JSON, null);
        viewModel.init(categoryID, filterJson);

        TextView textViewC = view.findViewById(R.id.tv_currency);
        // The layout's currency text is replaced only when the settings supply a non-empty symbol.
        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getCurrencySymbol())) {
            textViewC.setText(SettingsProvider.getInstance().getCurrencySymbol());
        }

        filterPriceRangeSeekBar = view.findViewById(R.id.rangeSeekBar_switch_price);
        filterSaleSwitchCompat = view.findViewById(R.id.switch_sale);
        minPriceTextArea = view.findViewById(R.id.min_price);
        maxPriceTextArea = view.findViewById(R.id.max_price);
        salesNotes = view.findViewById(R.id.salesnotes_switch);


        // Observers are tied to the view lifecycle, so they detach with the view and re-subscribe
        // when it is recreated.
        viewModel.getPriceInfo().observe(getViewLifecycleOwner(), priceInfo -> {
            setupRangeSeekBar(view, priceInfo);
        });

        viewModel.getProperties().observe(getViewLifecycleOwner(), filterProperties -> {
            updateProperties(view, filterProperties);
        });

        viewModel.getSalesNotesInfo().observe(getViewLifecycleOwner(), salesNotesInfo -> {
            setupSalesNotes(view, salesNotesInfo);
        });

        viewModel.isSaleOnly().observe(getViewLifecycleOwner(), saleOnly -> {
            setupSaleSwitch(view, saleOnly);
        });

        // The label shows the count, and the button is enabled only for a positive count. For
        // example, 0 matches leaves it disabled after showFilteredAmount turned it off.
        viewModel.getFilteredAmount().observe(getViewLifecycleOwner(), integer -> {
            showButton.setText("Показать ("+Integer.toString(integer)+")");
            if (integer > 0){
                showButton.setEnabled(true);
            } else {
                showButton.setEnabled(false);
            }
        });

        // Content, error and loading visibility are driven separately, each by its own boolean
        // stream.
        viewModel.isContentVisible().observe(getViewLifecycleOwner(), b -> {
           if (b) {
               contentView.setVisibility(View.VISIBLE);
           }  else {
               contentView.setVisibility(View.GONE);
           }
        });

        viewModel.isErrorVisible().observe(getViewLifecycleOwner(), b -> {
            if (b) {
                errorView.setVisibility(View.VISIBLE);
            }  else {
                errorView.setVisibility(View.GONE);
            }
        });

        viewModel.isLoadingVisible().observe(getViewLifecycleOwner(), b -> {
            if (b) {
                loadingView.setVisibility(View.VISIBLE);
            }  else {
                loadingView.setVisibility(View.GONE);
            }
        });


        // The retry control in the error layer asks the view model to reload.
        view.findViewById(R.id.btn_update).setOnClickListener(view1 -> {
            viewModel.refresh();
        });

        // Listeners are wired after the observers are registered but before any observer delivers
        // data, so the price text watchers already exist when setupRangeSeekBar fills the fields.
        updateUI(view);
    }



    private void updateUI(View rootView) {
        // Runs on both gaining and losing focus. It parses both fields, passing the bar's absolute
        // bounds as the fallback, and moves the thumbs. It writes nothing to the view model, only
        // requeries the count. Any exception is logged.
        minPriceTextArea.setOnFocusChangeListener((view, b) -> {
            try {
                Double value;
                Double valueMin;
                Double valueMax;
                value = Utils.tryParseDouble(minPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                valueMin = value;
                value = Utils.tryParseDouble(maxPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                valueMax = value;
                filterPriceRangeSeekBar.setSelectedMinValue(valueMin);
                filterPriceRangeSeekBar.setSelectedMaxValue(valueMax);

                showFilteredAmount();
            } catch (Exception e) {
                Timber.e(e);
            }
        });

        // Same parsing and thumb update as the min field's focus listener.
        maxPriceTextArea.setOnFocusChangeListener((view, b) -> {
            try {

                Double value;
                Double valueMin;
                Double valueMax;
                value = Utils.tryParseDouble(minPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                valueMin = value;
                value = Utils.tryParseDouble(maxPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                valueMax = value;
                filterPriceRangeSeekBar.setSelectedMinValue(valueMin);
                filterPriceRangeSeekBar.setSelectedMaxValue(valueMax);

                showFilteredAmount();
            } catch (Exception e) {
                Timber.e(e);
            }
        });

        // Fires on every edit, including the setText calls made by setupRangeSeekBar and by the
        // range listener. The value starts at 0.0 and stays 0.0 if parsing or the cast throws, so
        // 0.0 is what reaches the view model and the bar in that case.
        minPriceTextArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int before, int count) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                Double value = 0.0;
                try {
                    value = Utils.tryParseDouble(minPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                } catch (Exception e){}
                viewModel.setSelectedMinPrice(value);
                filterPriceRangeSeekBar.setSelectedMinValue(value);
                showFilteredAmount();
            }
        });

        // Max-price counterpart of the min watcher, falling back to the bar's absolute maximum.
        maxPriceTextArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int before, int count) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                Double value = 0.0;
                try {
                    value = Utils.tryParseDouble(maxPriceTextArea.getText().toString(),(Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                } catch (Exception e){}
                viewModel.setSelectedMaxPrice(value);
                filterPriceRangeSeekBar.setSelectedMaxValue(value);
                showFilteredAmount();
            }
        });

        // Hides the keyboard before navigating, then builds the offers screen from the category
        // id, the view model's JSON and its filter count.
        showButton.setOnClickListener(view -> {


            hideSoftKeyboard(getActivity());
            OffersFragmentBuilder builder = new OffersFragmentBuilder();
            builder.categoryId(categoryID);
            builder.filter(viewModel.getJSON());
            builder.filterCount(viewModel.getFilterNumber());

            // A null listener skips navigation entirely. The cast assumes the callback
            // implementation is an AppCompatActivity. Two popStack calls run before the replace,
            // and the new fragment goes on the back stack.
            MainActivityCallback listener = getListener();
            if (listener != null) {
                listener.popStack();
                listener.popStack();

                ((AppCompatActivity)listener).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, builder.create()).addToBackStack(null).commit();
            }

        });

        // Moves the thumbs back to the absolute bounds and unchecks the switch and every checkbox.
        // setChecked fires listeners only on a real change, so each previously checked box calls
        // deselectSalesNote and a checked switch calls setSaleFiltered(false). Then reset runs and
        // the count is requeried.
        clearButton.setOnClickListener((View view) -> {

            filterPriceRangeSeekBar.setSelectedMaxValue(filterPriceRangeSeekBar.getAbsoluteMaxValue());
            filterPriceRangeSeekBar.setSelectedMinValue(filterPriceRangeSeekBar.getAbsoluteMinValue());

            filterSaleSwitchCompat.setChecked(false);
            for (CheckBox sn: salesNotesViews) {
                sn.setChecked(false);
            }

            viewModel.reset();
            showFilteredAmount();
        });

        setToolbarBackNavigation();
    }

    /**
     * Rebuilds the rows from scratch on each emission. A null or empty list hides the whole
     * properties section.
     */
    private void updateProperties(View view, List<FiltersApiJSON.FilterProperty> filterProperties)  {
        LinearLayout propertiesSwitch = view.findViewById(R.id.ll_filters);
        propertiesSwitch.removeAllViews();


        if (filterProperties == null || filterProperties.size() == 0) {
            ll_properties.setVisibility(View.GONE);
            return;
        } else {
            ll_properties.setVisibility(View.VISIBLE);
        }

        for (FiltersApiJSON.FilterProperty filterProperty: filterProperties){

            View button = getListButtonView(propertiesSwitch, filterProperty);
                    propertiesSwitch.addView(button);
        }

    }

    /**
     * Builds one row for a property. With selections, the title gets the count and the description
     * lists the names; for example, selected Red and Blue give "Color (2)" and "Red, Blue". The
     * description is set inside the loop, so the final text is the full comma-joined list.
     */
    private View getListButtonView(LinearLayout parentView, FiltersApiJSON.FilterProperty property) {
        View view = getLayoutInflater().inflate(R.layout.list_item_filter, parentView, false);

        TextView title = view.findViewById(R.id.tv_filter_title);
        TextView description = view.findViewById(R.id.tv_filter_description);

        if (property.selectedValues.size() > 0) {
            title.setText(property.name + " (" + property.selectedValues.size()+")");

            String v = "";
            for (FilterValue val : property.selectedValues) {
                if (v.length() > 0) {
                    v += ", " + val.name;
                } else {
                    v = val.name;
                }
                description.setText(v);
            }
        } else {
            title.setText(property.name);
            description.setText("Выбрать");
        }

        view.setOnClickListener(x -> {

            // The adapter works on copies of the values and the selection, so changes stay in the
            // dialog until the positive button saves them. The LinkedHashSet keeps the selection
            // order and drops duplicates.
            FilterAdapter filterAdapter = new FilterAdapter(new ArrayList<>(property.values), new LinkedHashSet<>(property.selectedValues));

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View customView = getLayoutInflater().inflate(R.layout.alert_dialog_type_list, null);

            builder.setView(customView);
            builder.setTitle("Выберите " + property.name.toLowerCase());
            // Saves the adapter's selection to the view model and redraws this row's title and
            // description with the same formatting as above, then requeries the count.
            builder.setPositiveButton("Выбрать", (dialogInterface, i) -> {

                viewModel.saveSelectedParameter(property, filterAdapter.getSelected());
                if (filterAdapter.getSelected().size() > 0) {
                    title.setText(property.name + " (" + filterAdapter.getSelected().size()+")");

                    String v = "";
                    for (FilterValue val : filterAdapter.getSelected()) {
                        if (v.length() > 0) {
                            v += ", " + val.name;
                        } else {
                            v = val.name;
                        }
                        description.setText(v);
                    }
                } else {
                    title.setText(property.name);
                    description.setText("Выбрать");
                }



                dialogInterface.dismiss();
                showFilteredAmount();
            });

            // Cancel only closes the dialog, and the copied selection is discarded with the
            // adapter.
            builder.setNegativeButton("Отмена", (dialogInterface, i) -> {

            });

            // Passed null here and replaced after show, because the dialog's buttons exist only
            // once it is shown. A listener set directly on the button does not dismiss the dialog,
            // so Clear empties the selection while the dialog stays open.
            builder.setNeutralButton("Очистить", null);

            RecyclerView recyclerView = customView.findViewById(R.id.rv_type_list);
            recyclerView.setAdapter(filterAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                filterAdapter.clearSelected();
            });

        });

        return view;
    }

    /**
     * The checked state is applied before this call attaches the listener, so on the first
     * emission the initial value is not echoed back into the view model.
     */
    private void setupSaleSwitch(View rootView, boolean isSaleOn) {
        filterSaleSwitchCompat.setChecked(isSaleOn);
        filterSaleSwitchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            viewModel.setSaleFiltered(isChecked);
            showFilteredAmount();
        });
    }

    /**
     * When both bounds are 0 the price section is hidden, though the range is still set. A
     * selected value of 0 or less means no selection, so the thumbs are moved only for positive
     * values. The text fields show the selection or else the bound; for example, min 100, max
     * 5000, selected min 0 and selected max 2000 give "100.0" and "2000.0". Those setText calls
     * also run the text watchers, which push the values to the view model.
     */
    private void setupRangeSeekBar(View rootView, PriceInfo priceInfo) {
        if (priceInfo.priceMin == 0 && priceInfo.priceMax == 0){
            filterPriceRangeSeekBar.setVisibility(View.GONE);
            llFiltersPrice.setVisibility(View.GONE);
        } else {
            filterPriceRangeSeekBar.setVisibility(View.VISIBLE);
            llFiltersPrice.setVisibility(View.VISIBLE);
        }
        filterPriceRangeSeekBar.setRangeValues(priceInfo.priceMin, priceInfo.priceMax);

        if (priceInfo.selectedPriceMin > 0) {
            filterPriceRangeSeekBar.setSelectedMinValue(priceInfo.selectedPriceMin);
        }
        if (priceInfo.selectedPriceMax > 0) {
            filterPriceRangeSeekBar.setSelectedMaxValue(priceInfo.selectedPriceMax);
        }
        // The change listener fires during drags, not only on release, so the fields and the view
        // model follow the thumb and a count query is issued on each step.
        filterPriceRangeSeekBar.setNotifyWhileDragging(true);

        if (priceInfo.selectedPriceMin > 0) {
            minPriceTextArea.setText(Double.toString(priceInfo.selectedPriceMin));
        } else {
            minPriceTextArea.setText(Double.toString(priceInfo.priceMin));
        }
        if (priceInfo.selectedPriceMax > 0) {
            maxPriceTextArea.setText(Double.toString(priceInfo.selectedPriceMax));
        } else {
            maxPriceTextArea.setText(Double.toString(priceInfo.priceMax));
        }

        // Writes both fields, which also triggers their text watchers, then stores max before min
        // in the view model and requeries.
        filterPriceRangeSeekBar.setOnRangeSeekBarChangeListener((RangeSeekBar.OnRangeSeekBarChangeListener<Double>) (bar, minValue, maxValue) -> {
            minPriceTextArea.setText(Double.toString(minValue));
            maxPriceTextArea.setText(Double.toString(maxValue));

            viewModel.setSelectedMaxPrice(maxValue);
            viewModel.setSelectedMinPrice(minValue);
            showFilteredAmount();
        });
    }

    /**
     * Rebuilds the checkboxes on each emission, clearing both the layout and salesNotesViews first
     * so the clear button never sees stale boxes. An empty note list hides the section.
     */
    private void setupSalesNotes(View rootView, SalesNotesInfo salesNotesInfo) {
        LinearLayout salesNotesSwitch = rootView.findViewById(R.id.salesnotes);

        salesNotesSwitch.removeAllViews();
        salesNotesViews.clear();
        ArrayList<String> list = new ArrayList<>(salesNotesInfo.salesNotes);
        int position = 0;
        if (list.size() == 0){
            salesNotes.setVisibility(View.GONE);
            return;
        }
        salesNotes.setVisibility(View.VISIBLE);
        for (int i=0; i < list.size(); i++){
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Ids run 8000, 8001 and upward in list order.
            checkBox.setId(8000+position++);
            // The visible text is styled through Utils.getTags with the configured tag colours,
            // while the tag keeps the raw note string used for select and deselect.
            checkBox.setText(Utils.getTags(list.get(i).toString(), SettingsProvider.getInstance().getTagsColors()));
            checkBox.setTag(list.get(i).toString());
            checkBox.setLineSpacing(Utils.getSizeInDP(10f, getContext()), 0);
            // Pre-checking compares the trimmed note against the selected set. It happens before
            // the listener is attached, so restoring a selection does not call selectSalesNote
            // again.
            if (salesNotesInfo.selectedSalesNotes != null && salesNotesInfo.selectedSalesNotes.contains(list.get(i).trim())) {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    viewModel.selectSalesNote(compoundButton.getTag().toString());
                } else {
                    viewModel.deselectSalesNote(compoundButton.getTag().toString());
                }
                showFilteredAmount();
            });
            salesNotesSwitch.addView(checkBox);
            salesNotesViews.add(checkBox);
        }
        if (position==0) {  salesNotesSwitch.setVisibility(View.GONE); }
    }

    /**
     * Disables the show button until the filtered-amount observer reports the new count.
     */
    public void showFilteredAmount() {
        showButton.setEnabled(false);
        viewModel.queryFilteredAmount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Any failure is swallowed, such as a null result from getCurrentFocus when nothing has focus
     * or a null activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {

        }

    }

    /**
     * The touch listener returns false, so the touch still reaches the view's normal handling.
     * EditTexts are skipped so that tapping a field keeps the keyboard up, and children are
     * visited recursively.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(getActivity());
                return false;
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * The fragment can outlive its view on the back stack, so view references are dropped here.
     * categoryID is cleared too, and a recreated view reads it again from the arguments.
     */
    @Override
    public void onDestroyView() {
        salesNotesViews.clear();
        disposable.dispose();

        filterSaleSwitchCompat = null;
        filterPriceRangeSeekBar = null;
        minPriceTextArea = null;
        maxPriceTextArea = null;
        showButton = null;
        clearButton = null;
        categoryID = null;
        llFiltersPrice = null;
        super.onDestroyView();
    }
}
