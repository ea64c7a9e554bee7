/*
 * Drives a product filter screen: it loads a ParamFilter for the filter id passed in the
 * arguments, binds it to a price slider with min/max text fields, a sale switch, sales-note check
 * boxes and per-parameter rows, and sends the user to an offers screen. Every widget listener
 * writes its change into the shared filter, then asks for a new match count. Some do this straight
 * away through showFilteredAmount; the price and range widgets push to a subject that is debounced
 * for 200 ms. Each count arrives on the main thread, rebuilds the parameter rows and relabels the
 * show button. The filter state survives rotation through a long value saved in the instance state
 * bundle.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Range;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.ParamFilter;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import timber.log.Timber;

/**
 * Fragment whose views all read from and write to the one ParamFilter held in filter; the show and
 * clear buttons live in the activity layout rather than the fragment's own view.
 */
public class NewFilterListFragment extends BaseFragment {

    /**
     * Shared filter state, set in onViewCreated; every listener below mutates it and
     * showFilteredAmount queries it for the match count.
     */
    ParamFilter filter;

    private SwitchCompat filterPriceSwitchCompat;
    private SwitchCompat filterSaleSwitchCompat;
    private SwitchCompat filterSalesNotesSwitchCompat;
    private RangeSeekBar filterPriceRangeSeekBar;
    private EditText minPriceTextArea;
    private EditText maxPriceTextArea;
    private Button showButton;
    private Button clearButton;
    private Long categoryID;
    /**
     * Sales-note check boxes kept so the clear button can uncheck them; filled in setupSalesNotes
     * and emptied in onDestroyView so a rebuilt view does not keep boxes from the old one.
     */
    private ArrayList<CheckBox> salesNotesViews = new ArrayList<>();
    /**
     * Read from the "filterId" argument; a fragment built with the no-argument constructor alone
     * gets 0, because Bundle.getLong returns 0 for a missing key.
     */
    private Long filterID;
    private SwitchCompat filterParameterSwitchCompat;

    /**
     * Parent id from the filter, forwarded to the offers screen only in the special category case
     * in the show button handler.
     */
    private long parent;
    /**
     * Collects change events from the price and range widgets; the debounced subscription in
     * setupRangeSeekBar turns bursts of them into one count query.
     */
    private PublishSubject<Integer> subject = PublishSubject.create();
    /**
     * Holds the debounced subscription and every count query, so onDestroyView can stop all of
     * them at once.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Installs an empty arguments bundle so getArguments is never null when the fragment is built
     * directly; onViewCreated then reads a filter id of 0.
     */
    public NewFilterListFragment() {
        // Required empty public constructor
        setArguments(new Bundle());
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @return A new instance of fragment NewFilterListFragment.
     */
    public static NewFilterListFragment newInstance(long filterId) {
        // The new bundle replaces the empty one set by the constructor; onViewCreated reads the id
        // back under the same "filterId" key.
        NewFilterListFragment fragment = new NewFilterListFragment();
        Bundle bundle = new Bundle();

        bundle.putLong("filterId", filterId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_new_filter_list, container, false);
        // Runs before any other listener is attached, so every non-text view in the inflated tree
        // hides the keyboard on touch.
        setupUI(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(getString(R.string.filters_title));
        hideChatButton();


        filterID = getArguments().getLong("filterId");

        // After a rotation, the long stored by onSaveInstanceState under "savedFilter" is handed
        // back together with the filter id, with 0 as the default if it is missing. On a first
        // start, only the id is passed.
        if(savedInstanceState != null) {
            filter = ParamFilter.newInstanceByFilterId(
                    filterID,
                    savedInstanceState.getLong("savedFilter", 0) // old filter
            );
        } else {
            filter = ParamFilter.newInstanceByFilterId(filterID);
        }

        // Parameters must be initialised before the getters below and before updateFilterView
        // reads names, values and types.
        filter.initParameters();

        Timber.v(filter.toString());
        categoryID = filter.getCategoryId();
        parent = filter.getParentId();
        Timber.v(filterID.toString());
        TextView currencyTextView = (TextView) view.findViewById(R.id.tv_currency);
        // The layout's own currency text is replaced only when the settings return a non-empty
        // symbol.
        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getCurrencySymbol())) {
            currencyTextView.setText(SettingsProvider.getInstance().getCurrencySymbol());
        }

        // Order matters: setupRangeSeekBar creates the price widgets and the debounced subscriber,
        // and setupSalesNotes creates the sales-notes switch. Both must exist before the listeners
        // further down are attached to them.
        setupRangeSeekBar(view);
        setupSaleSwitch(view);
        setupSalesNotes(view);

        filterParameterSwitchCompat = (SwitchCompat) view.findViewById(R.id.switch_parameters);
        filterParameterSwitchCompat.setChecked(filter.isParametersFiltered());
        // This initial visibility is only provisional; updateFilterView, called just below, sets
        // it again from the number of parameter rows it actually shows.
        if (!filter.isParamsEnabled()) {
            view.findViewById(R.id.ll_parameters_switch).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_parameters_switch).setVisibility(View.VISIBLE);
        }
        filterParameterSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                filter.setParametersFiltered(checked);
                showFilteredAmount();
            }
        });

        // The show and clear buttons are looked up in the activity, not in this fragment's view.
        showButton = (Button) getActivity().findViewById(R.id.buttonShow);
        clearButton = (Button) getActivity().findViewById(R.id.buttonClear);

        updateFilterView(view);

        // First count query, so the show button label is filled as soon as the screen opens.
        showFilteredAmount();

        // Runs on both gaining and losing focus. It turns price filtering on, parses both fields
        // with the slider's absolute bounds as defaults, moves the slider thumbs and queries the
        // count at once, without the debounce. Any exception, such as a failed cast of a bound to
        // Double, is only logged.
        minPriceTextArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                try {
                    filterPriceSwitchCompat.setChecked(true);
                    Double minPriceValue = Utils.tryParseDouble(minPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                    Double maxPriceValue = Utils.tryParseDouble(maxPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                    filterPriceRangeSeekBar.setSelectedMinValue(minPriceValue);
                    filterPriceRangeSeekBar.setSelectedMaxValue(maxPriceValue);

                    showFilteredAmount();
                } catch (Exception ex) {
                    Timber.e(ex);
                }

            }
        });

        maxPriceTextArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                try {
                    filterPriceSwitchCompat.setChecked(true);
                    Double minPriceValue = Utils.tryParseDouble(minPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                    Double maxPriceValue = Utils.tryParseDouble(maxPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                    filterPriceRangeSeekBar.setSelectedMinValue(minPriceValue);
                    filterPriceRangeSeekBar.setSelectedMaxValue(maxPriceValue);
                    showFilteredAmount();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        });

        // Text watchers are attached after setupRangeSeekBar has filled the fields, so that
        // initial text does not trigger them. From here on, every edit turns price filtering on,
        // stores the parsed price in the filter and moves the matching thumb.
        minPriceTextArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterPriceSwitchCompat.setChecked(true);
                Double minPriceValue = Utils.tryParseDouble(minPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMinValue());
                filter.setSelectedMinPrice(minPriceValue);
                filterPriceRangeSeekBar.setSelectedMinValue(minPriceValue);
                // Goes through the debounced subject, so typing "1500" key by key leads to a
                // single count query once input pauses for 200 ms.
                subject.onNext(0);
            }

        });

        maxPriceTextArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterPriceSwitchCompat.setChecked(true);
                Double maxPriceValue = Utils.tryParseDouble(maxPriceTextArea.getText().toString(), (Double) filterPriceRangeSeekBar.getAbsoluteMaxValue());
                filter.setSelectedMaxPrice(maxPriceValue);
                filterPriceRangeSeekBar.setSelectedMaxValue(maxPriceValue);
                subject.onNext(0);
            }
        });

        // Toggling the sales-notes switch updates the filter flag and recounts at once.
        filterSalesNotesSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter.setFilterSalesNotes(isChecked);
                showFilteredAmount();
            }
        });

        // Hides the keyboard and saves the filter. A filter with a vendor opens the offers screen
        // by vendor; otherwise it opens it by category, and when categoryID is -25000 the parent
        // id is added too. Two immediate pops remove entries from the back stack before the offers
        // fragment is added with its own back-stack entry. The listener must be an
        // AppCompatActivity, because it is cast to one to reach the fragment manager.
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity());
                filter.save();
                OffersFragmentBuilder offersFragmentBuilder = new OffersFragmentBuilder();
                offersFragmentBuilder.filterId(filterID);

                if (filter.getVendor() != null) {
                    offersFragmentBuilder.type("vendor");
                    offersFragmentBuilder.vendor(filter.getVendor());
                } else {
                    offersFragmentBuilder.categoryId(categoryID).type("category");
                    if (categoryID == -25000) {
                        offersFragmentBuilder.parentId(parent);
                    }
                }
                MainActivityCallback listener = getListener();
                if (listener != null) {
                    listener.popStackImmediate();
                    listener.popStackImmediate();
                    ((AppCompatActivity) listener).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainFragmentContainer, offersFragmentBuilder.create())
                            .addToBackStack(null).commit();
                }
            }
        });

        // Resets every control and then the filter, and the order of steps matters. Setting the
        // text fields fires their watchers, which switch price filtering on and write prices into
        // the filter. Unchecking the sales-note boxes calls deselectSalesNote and switches sales
        // notes on. filter.clear and the two setChecked(false) calls come after these side
        // effects, so they undo them.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPriceRangeSeekBar.setSelectedMaxValue(filterPriceRangeSeekBar.getAbsoluteMaxValue());
                filterPriceRangeSeekBar.setSelectedMinValue(filterPriceRangeSeekBar.getAbsoluteMinValue());
                minPriceTextArea.setText(Double.toString((Double) filterPriceRangeSeekBar.getAbsoluteMinValue()));
                maxPriceTextArea.setText(Double.toString((Double) filterPriceRangeSeekBar.getAbsoluteMaxValue()));
                filterSaleSwitchCompat.setChecked(false);
                for (CheckBox checkBox : salesNotesViews) {
                    checkBox.setChecked(false);
                }
                filter.clear();
                filterPriceSwitchCompat.setChecked(false);
                filterSalesNotesSwitchCompat.setChecked(false);
                showFilteredAmount();
            }
        });

        setToolbarBackNavigation();
    }

    /**
     * Rebuilds the parameter rows from scratch on every call, including after every count result,
     * so rows always reflect the filter's current values and selections.
     */
    private void updateFilterView(View root) {
        LinearLayout llFilters = (LinearLayout) root.findViewById(R.id.ll_filters);
        llFilters.removeAllViews();
        filter.getParametersMap();

        int enabledFilters = 0;

        // Names are sorted alphabetically, so rows keep a stable order across rebuilds whatever
        // order the filter returns them in.
        ArrayList<String> params = new ArrayList<>(filter.getParameterNames());
        Collections.sort(params);

        for (String param: params) {
            final String name = param;
            LinkedHashSet<String> values = filter.getValues(name);

            // A parameter with fewer than two values is hidden, since there is nothing to choose,
            // unless it already has a selection. This keeps a selected parameter visible when its
            // values narrow to one or none.
            if (values.size() < 2 && !filter.isParamSelected(name)) continue;

            enabledFilters++;

            // Parameters typed "list" get a multi-choice dialog row; every other type gets a
            // range-slider dialog row.
            if ("list".equals(filter.getType(name))) {
                llFilters.addView(getListButtonView(llFilters, name, values));
            } else {
                llFilters.addView(getSeekbarView(llFilters, name, values));
            }
        }

        // The parameters switch is shown only when at least one row was added, which overrides the
        // visibility chosen in onViewCreated.
        if (enabledFilters > 0) {
            root.findViewById(R.id.ll_parameters_switch).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.ll_parameters_switch).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a row whose subtitle lists the current selection joined with ", " (for example
     * {"Red","Blue"} becomes "Red, Blue"), or shows the placeholder literal when nothing is
     * selected. Tapping the row opens a check-list dialog.
     */
    private View getListButtonView(LinearLayout llFilters, final String name, final LinkedHashSet<String> values) {
        View root = getLayoutInflater().inflate(
                R.layout.list_item_filter,
                llFilters,
                false
        );

        final TextView tvTitle = root.findViewById(R.id.tv_filter_title);
        tvTitle.setText(name);
        final TextView tvDescription = root.findViewById(R.id.tv_filter_description);
        if (filter.getSelectedParameter(name).size() > 0) {
            String selected = "";
            for (String s: filter.getSelectedParameter(name)) {
                if (selected.length() > 0) {
                    selected += ", " + s;
                } else {
                    selected = s;
                }
            }
            tvDescription.setText(selected);
        } else {
            tvDescription.setText("Выбрать");

        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter gets a copy of the parameter's values and the current selection;
                // changes in the dialog are applied only when the positive button is pressed.
                final com.ib.xmlshop.adapters.FilterAdapter adapter = new com.ib.xmlshop.adapters.FilterAdapter(
                        new ArrayList<String>(values),
                        filter.getSelectedParameter(name)
                );

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                View dialogView =
                        getLayoutInflater().inflate(R.layout.alert_dialog_type_list, null);
                builder.setView(dialogView);
                builder.setTitle("Выберите " + name.toLowerCase());

                builder.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The adapter's selection is saved even when it is empty, which is how
                        // unchecking everything removes the parameter's selection. A non-empty
                        // selection also turns on parameter filtering and shows the count in the
                        // title, for example "Color (2)". The count is recomputed immediately
                        // rather than through the debounce.
                        filter.saveSelectedParameter(name, adapter.getSelected());
                        if (adapter.getSelected().size() > 0) {
                            filterParameterSwitchCompat.setChecked(true);
                            filter.setParametersFiltered(true);
                            tvTitle.setText(name + " (" + adapter.getSelected().size() + ")");
                            String selected = "";
                            for (String s: adapter.getSelected()) {
                                if (selected.length() > 0) {
                                    selected += ", " + s;
                                } else {
                                    selected = s;
                                }
                            }
                            tvDescription.setText(selected);
                        } else {
                            tvTitle.setText(name);
                            tvDescription.setText("Выбрать");
                        }
                        //make pop up message disappear
                        dialogInterface.dismiss();
                        showFilteredAmount();
                    }
                });

                builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // The neutral button is given a null listener here and a real one after show().
                // getButton returns the button only once the dialog is shown, and a listener set
                // directly on the button keeps the dialog open after it is clicked.
                builder.setNeutralButton("Очистить", null);

                RecyclerView rvTypeList = (RecyclerView) dialogView.findViewById(R.id.rv_type_list);
                rvTypeList.setAdapter(adapter);
                rvTypeList.setLayoutManager(new LinearLayoutManager(getContext()));

                final AlertDialog dialog = builder.create();
                dialog.show();

                Button bClear = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                bClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears only the adapter's checks; the filter changes only if the user
                        // then confirms with the positive button.
                        adapter.clearSelected();
                    }
                });
            }
        });

        return root;
    }

    /**
     * Builds a row whose subtitle shows the selected range as "min - max", or the placeholder
     * literal when no range is set. Tapping the row opens a dialog with a range slider.
     */
    private View getSeekbarView(LinearLayout llFilters, final String name, final LinkedHashSet<String> values) {
        View root = getLayoutInflater().inflate(
                R.layout.list_item_filter,
                llFilters,
                false
        );

        final TextView tvTitle = root.findViewById(R.id.tv_filter_title);
        tvTitle.setText(name);

        final TextView tvDescription = root.findViewById(R.id.tv_filter_description);

        final Range filterRange = filter.getSelectedRange(name);
        if (filterRange != null) {
            tvDescription.setText(filterRange.min + " - " + filterRange.max);
        } else {
            tvDescription.setText("Выбрать");
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                final View view2 = getLayoutInflater().inflate(R.layout.list_item_filter_slider, null);
                final TextView tvRangeFilterTitle = view2.findViewById(R.id.tv_filter_title);
                final RangeSeekBar rangeSeekBar = view2.findViewById(R.id.sb_filter_range);

                // The slider spans the parameter's full range and starts at the saved selection if
                // there is one; otherwise the thumbs stay at the full bounds.
                final Range fullRange = filter.getRange(name);
                rangeSeekBar.setRangeValues(fullRange.min, fullRange.max);
                // With notify-while-dragging on, the label below updates during the drag, not only
                // when the thumb is released.
                rangeSeekBar.setNotifyWhileDragging(true);
                final Range filterRange = filter.getSelectedRange(name);
                if (filterRange != null) {
                    rangeSeekBar.setSelectedMinValue(filterRange.min);
                    rangeSeekBar.setSelectedMaxValue(filterRange.max);

                }

                tvRangeFilterTitle.setText(
                        Utils.formatDouble((double) rangeSeekBar.getSelectedMinValue()) + " - " +
                                Utils.formatDouble((double) rangeSeekBar.getSelectedMaxValue())
                );

                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                        tvRangeFilterTitle.setText(
                                Utils.formatDouble((double) rangeSeekBar.getSelectedMinValue()) + " - " +
                                        Utils.formatDouble((double) rangeSeekBar.getSelectedMaxValue())
                        );
                    }
                });
                builder.setView(view2);
                builder.setTitle("Выберите " + name.toLowerCase());

                builder.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming turns on parameter filtering, stores the slider's current
                        // thumbs as the selected range and schedules a debounced recount.
                        filter.setParametersFiltered(true);
                        filterParameterSwitchCompat.setChecked(true);
                        Range range = new Range((double) rangeSeekBar.getSelectedMinValue(), (double) rangeSeekBar.getSelectedMaxValue());
                        filter.setSelectedRange(name, range);
                        subject.onNext(0);
                    }
                });

                builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setNeutralButton("Очистить", null);

                final AlertDialog dialog = builder.create();
                dialog.show();

                Button bClear = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                // This listener replaces the dialog's default button handling, so it dismisses the
                // dialog itself before removing the parameter's range and scheduling a recount.
                bClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        filter.removeSelectedRange(name);
                        subject.onNext(0);
                    }
                });
            }
        });

        return root;
    }

    /**
     * Inline variant of the range row: the slider sits directly in the list and every thumb move
     * stores a new range, turns parameter filtering on and pushes a debounced recount, with no
     * dialog or confirm step.
     */
    private View getSeekbarView2(LinearLayout llFilters, final String name, final LinkedHashSet<String> values) {
        View root = getLayoutInflater().inflate(
                R.layout.list_item_filter_slider,
                llFilters,
                false
        );

        final TextView tvTitle = root.findViewById(R.id.tv_filter_title);
        tvTitle.setText(name);

        final RangeSeekBar rangeSeekBar = root.findViewById(R.id.sb_filter_range);
        final Range fullRange = filter.getRange(name);
        rangeSeekBar.setRangeValues(fullRange.min, fullRange.max);
        final Range filterRange = filter.getSelectedRange(name);
        if (filterRange != null) {
            rangeSeekBar.setSelectedMinValue(filterRange.min);
            rangeSeekBar.setSelectedMaxValue(filterRange.max);
        }
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                filter.setParametersFiltered(true);
                filterParameterSwitchCompat.setChecked(true);
                Range range = new Range(
                        (double) rangeSeekBar.getSelectedMinValue(),
                        (double) rangeSeekBar.getSelectedMaxValue()
                );
                filter.setSelectedRange(name, range);
                subject.onNext(0);

            }
        });

        return root;
    }


    /**
     * The sale switch starts from the filter's flag; each toggle writes the flag back and recounts
     * immediately.
     */
    private void setupSaleSwitch(View view) {
        filterSaleSwitchCompat = (SwitchCompat) view.findViewById(R.id.switch_sale);
        filterSaleSwitchCompat.setChecked(filter.isSaleFiltered());

        filterSaleSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter.setSaleFiltered(isChecked);
                showFilteredAmount();
            }
        });
    }

    /**
     * Sets up the price slider, the price text fields and the price switch, and creates the
     * debounced count subscriber that the other widgets feed through subject.
     */
    private void setupRangeSeekBar(View v) {
        filterPriceSwitchCompat = (SwitchCompat) v.findViewById(R.id.switch_price);
        filterPriceSwitchCompat.setChecked(filter.isPriceFiltered());

        filterPriceRangeSeekBar = (RangeSeekBar) v.findViewById(R.id.rangeSeekBar_switch_price);
        Timber.v(filter.getSelectedMinPrice() + "     " + filter.getSelectedMaxPrice());
        // The slider bounds are the filter's lowest and highest prices.
        filterPriceRangeSeekBar.setRangeValues(filter.getMinPrice(), filter.getMaxPrice());

        // A selected price of 0 or less counts as unset, so the thumb stays on the bound. With
        // bounds 10..500 and a selected minimum of 0, the left thumb stays at 10.
        if (filter.getSelectedMinPrice() > 0) {
            filterPriceRangeSeekBar.setSelectedMinValue(filter.getSelectedMinPrice());
        }
        if (filter.getSelectedMaxPrice() > 0) {
            filterPriceRangeSeekBar.setSelectedMaxValue(filter.getSelectedMaxPrice());
        }

        filterPriceRangeSeekBar.setNotifyWhileDragging(true);

        minPriceTextArea = (EditText) v.findViewById(R.id.min_price);
        maxPriceTextArea = (EditText) v.findViewById(R.id.max_price);

        // Each field shows the selected price, or else the bound, formatted with Double.toString,
        // so 150 appears as "150.0".
        if (filter.getSelectedMinPrice() > 0) {
            minPriceTextArea.setText(Double.toString(filter.getSelectedMinPrice()));
        } else {
            minPriceTextArea.setText(Double.toString(filter.getMinPrice()));
        }
        if (filter.getSelectedMaxPrice() > 0) {
            maxPriceTextArea.setText(Double.toString(filter.getSelectedMaxPrice()));
        } else {
            maxPriceTextArea.setText(Double.toString(filter.getMaxPrice()));
        }

        // Dragging turns price filtering on and copies both thumbs into the text fields and the
        // filter. Writing the fields also fires their text watchers, and since all these paths
        // push to subject, the debounce merges them into one count query.
        filterPriceRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                filterPriceSwitchCompat.setChecked(true);
                minPriceTextArea.setText(Double.toString(minValue));
                maxPriceTextArea.setText(Double.toString(maxValue));
                filter.setSelectedMaxPrice(maxValue);
                filter.setSelectedMinPrice(minValue);
                subject.onNext(0);
            }
        });

        // Toggling price filtering also goes through the debounce, because the clear button and
        // the drag and text listeners change this switch as a side effect.
        filterPriceSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                filter.setFilterPrice(isChecked);
                subject.onNext(0);
            }
        });

        // debounce passes on an event only after 200 ms without a newer one. Three events 50 ms
        // apart therefore cause a single showFilteredAmount call, 200 ms after the last one. The
        // subscription is created before any listener can push, because a PublishSubject drops
        // items that arrive with no subscriber.
        disposable.add(subject.debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    showFilteredAmount();
                }, e -> {
                    Timber.e(e);
                }));
    }

    /**
     * Creates one check box per sales note from the filter, taking the views from the activity
     * layout. When there are no notes, the note list, its switch row and the switch are all
     * hidden.
     */
    private void setupSalesNotes(View v) {

        filterSalesNotesSwitchCompat = (SwitchCompat) getActivity().findViewById(R.id.switch_salesnotes);
        LinearLayout salesNotesLayout = (LinearLayout) getActivity().findViewById(R.id.salesnotes);
        LinearLayout salesNotesSwitchLayout = (LinearLayout) getActivity().findViewById(R.id.salesnotes_switch);
        filterSalesNotesSwitchCompat.setChecked(filter.isSalesNotesFiltered());

        ArrayList<String> allSalesNotes = new ArrayList<String>(filter.getSalesNotes());

        int counter = 0;
        for (int i = 0; i < allSalesNotes.size(); i++) {
            CheckBox checkBoxButton = new CheckBox(getActivity());
            checkBoxButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Ids are counter plus 8000, so the third box gets 8002.
            checkBoxButton.setId(counter + 8000);
            checkBoxButton.setText(Utils.getTags(allSalesNotes.get(i).toString(),
                    SettingsProvider.getInstance().getTagsColors()));
            // The tag keeps the raw note string, which the checked listener passes to
            // selectSalesNote and deselectSalesNote; the visible text is the styled version from
            // Utils.getTags.
            checkBoxButton.setTag(allSalesNotes.get(i).toString());
            checkBoxButton.setLineSpacing(Utils.getSizeInDP(10f, getContext()), 0.0f);


            // Pre-checking happens before the listener is attached, so restoring a saved choice
            // does not call selectSalesNote or trigger a count.
            LinkedHashSet<String> myTempTags = filter.getChosenSalesNotes();
            if (myTempTags != null) {
                if (myTempTags.contains(allSalesNotes.get(i).trim())) {
                    checkBoxButton.setChecked(true);
                }
            }
            checkBoxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Any change, including unchecking, forces the sales-notes switch and the
                    // filter flag on, then recounts immediately.
                    if (checked) {
                        filter.selectSalesNote(compoundButton.getTag().toString());
                    } else {
                        filter.deselectSalesNote(compoundButton.getTag().toString());
                    }
                    filterSalesNotesSwitchCompat.setChecked(true);
                    filter.setFilterSalesNotes(true);
                    showFilteredAmount();
                }
            });

            salesNotesLayout.addView(checkBoxButton);
            salesNotesViews.add(checkBoxButton);
            counter++;
        }

        if (counter == 0) {
            salesNotesLayout.setVisibility(View.GONE);
            salesNotesSwitchLayout.setVisibility(View.GONE);
            filterSalesNotesSwitchCompat.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the count query on the io scheduler and handles the result on the main thread. Each
     * result rebuilds the parameter rows and sets the button label to the literal with the count
     * in brackets. The button is enabled only for a count above zero, so a count of 0 disables it.
     * Each query is added to disposable so that onDestroyView can cancel it.
     */
    public void showFilteredAmount() {
        disposable.add(Observable.fromCallable(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                return filter.getFilteredCount();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    updateFilterView(getView());
                    showButton.setText("Показать (" + Integer.toString(i) + ")");

                    if (i > 0) {
                        showButton.setEnabled(true);
                    } else {
                        showButton.setEnabled(false);
                    }
                }, e -> {
                    Timber.e(e);
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The filter is turned into a long that onViewCreated passes back to
     * ParamFilter.newInstanceByFilterId after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        savedInstanceState.putLong("savedFilter", filter.saveForRotation());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * When nothing has focus, getCurrentFocus returns null. The resulting exception, like any
     * other here, is swallowed, so calling this method never throws.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignore exceptions if any
        }
    }

    /**
     * Walks the view tree recursively and gives every view except an EditText a touch listener
     * that hides the keyboard. Any touch listener already on a view is replaced.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so clicks, scrolling and other
                    // touch handling still work normally.
                    return false;
                }
            });
        }
        // Only ViewGroups have children, so the recursion ends at leaf views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The disposable is cleared here so pending count queries and the debounce subscription
        // stop delivering to the destroyed views.
        salesNotesViews.clear();
        disposable.clear();

        // View references are dropped together with the view; anything that runs after this, other
        // than a new onViewCreated, would find them null.
        filterPriceSwitchCompat = null;
        filterSaleSwitchCompat = null;
        filterSalesNotesSwitchCompat = null;
        filterPriceRangeSeekBar = null;
        minPriceTextArea = null;
        maxPriceTextArea = null;
        showButton = null;
        clearButton = null;
        categoryID = null;
        filterParameterSwitchCompat = null;

        super.onDestroyView();
    }

}
