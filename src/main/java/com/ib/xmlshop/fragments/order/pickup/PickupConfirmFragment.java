/*
 * A bottom sheet that shows one pickup point's details and lets the user confirm it. The point
 * arrives in the arguments as a Serializable under LOCATION. onViewCreated builds an HTML string
 * of labelled, bold fields, skipping empty ones, and renders it in one TextView. The confirm
 * button passes the point to the activity-scoped PickupViewModel that PickupActivity observes.
 */
package com.ib.xmlshop.fragments.order.pickup;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.PickupPoint;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Utils;

public class PickupConfirmFragment extends BottomSheetDialogFragment {

    public static final String LOCATION = "LOCATION";
    private PickupPoint location;

    /**
     * Arguments are kept across recreation, unlike constructor fields. That is why the point is
     * passed this way.
     */
    public static PickupConfirmFragment newInstance(PickupPoint location) {
        Bundle args = new Bundle();
        PickupConfirmFragment fragment = new PickupConfirmFragment();
        args.putSerializable(LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only works for instances made by newInstance. A plain constructor leaves getArguments()
        // null.
        location = (PickupPoint)getArguments().getSerializable(LOCATION);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.pickup_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.tv_content);

        // Fields appear in this fixed order. Each missing or empty field adds nothing.
        String content = "";

        content = content + getString("Название", location.Name);
        content = content + getString("Тип",location.Type);
        content = content + getString("Адрес", location.FullAddress);
        content = content + getString("Индекс", location.PostalCode);
        content = content + getString("Код", location.Code);
        content = content + getString("Телефон", location.Phone);
        content = content + getString("Email", location.Email);
        content = content + getString("Метро", location.MetroStation);

        // The address comment goes after a blank line, without a label or bold text.
        if(location.AddressComment != null && location.AddressComment.length() > 0){
            content += "<br><br>" + location.AddressComment;
        }

        // Scoped to the activity, so confirmLocation reaches the same view model that
        // PickupActivity watches to finish.
        PickupViewModel viewModel = ViewModelProviders.of(getActivity(), new SavedStateViewModelFactory(XmlShopApplication.getApplication(), getActivity())).get(PickupViewModel.class);
        Button button = view.findViewById(R.id.btn_confirm);
        button.setOnClickListener(it -> {
            viewModel.confirmLocation(location);
        });

        Utils.applyColorToDrawable(button.getBackground(), SettingsProvider.getInstance().getCityButtonColor());
        button.setTextColor(SettingsProvider.getInstance().getCityButtonTextColor());

        // API 24 and up need the flags overload. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            description.setText(Html.fromHtml(content));
        }
    }

    /**
     * Example: ("Код", "12") gives "Код: <b>12</b><br>". A null or empty value gives "". It
     * overloads Fragment's getString(int) by parameter types only.
     */
    private String getString(String title, String value){
        if(value != null && value.length() > 0)
            return title + ": <b>" + value +"</b><br>";
        else return "";
    }
}
