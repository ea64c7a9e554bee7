/*
 * Fragment without a view that, on creation, reads a UserLocation from its arguments and shows a
 * non-cancelable AlertDialog asking the user to confirm that city. The positive button calls
 * confirmCity on the activity-scoped MainViewModel. The negative button opens
 * PickLocationActivity. The dialog is tied to the fragment and is dismissed in onDestroy.
 */
package com.ib.xmlshop.fragments.geo.confirm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;

public class ConfirmCityDialogFragment extends Fragment {
    public static final String LOCATION = "location";
    private MainViewModel mMainViewModel;
    private AlertDialog mDialog;
    private UserLocation location;

    public static ConfirmCityDialogFragment newInstance(UserLocation location) {
        Bundle b = new Bundle();
        ConfirmCityDialogFragment dialogFragment = new ConfirmCityDialogFragment();
        // The location travels as a Serializable under LOCATION and is read back in onCreate.
        b.putSerializable(LOCATION, location);
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        this.location = (UserLocation) getArguments().getSerializable(LOCATION);
        mMainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        this.getLayoutInflater();
        // Back and outside touches do not close the dialog, so only its buttons or this fragment's
        // onDestroy do.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("Подтвердите местоположение");
        dialogBuilder.setMessage("Ваш город " + location.getCity() + "?");
        dialogBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMainViewModel.confirmCity();
                mDialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Изменить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A standard AlertDialog button also dismisses the dialog after this click, but
                // the fragment stays attached.
                Intent i = new Intent(getContext(), PickLocationActivity.class);
                startActivity(i);
            }
        });

        mDialog = dialogBuilder.create();
        mDialog.show();
    }

    @Override
    public void onDestroy() {
        // mDialog is always created in onCreate, so it is non-null here.
        mDialog.dismiss();
        super.onDestroy();
    }
}
