/*
 * Shows a collapsible titled section whose body hosts a GroupingFragment built from the content
 * and id arguments. onCreate reads the arguments the factory stored. onViewCreated sets the title,
 * puts a click handler on the whole view that toggles the body and rotates the arrow, and adds the
 * child fragment. Whether the body is open survives recreation through a bundle key built from the
 * title, which onSaveInstanceState writes and onViewCreated reads.
 */
package com.ib.xmlshop.fragments.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ib.xmlshop.R;

public class DisplayGroupingFragment extends Fragment {
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String ID = "id";

    private String content;
    private String title;
    private String id;

    private View ivArrow;
    private FrameLayout container;

    public static DisplayGroupingFragment newInstance(String content, String id, String title) {
        DisplayGroupingFragment view = new DisplayGroupingFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(ID, id);
        args.putString(TITLE, title);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString(CONTENT);
            title = getArguments().getString(TITLE);
            id = getArguments().getString(ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_grouping_collapsible, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivArrow = view.findViewById(R.id.iv_arrow);
        container = (FrameLayout) view.findViewById(R.id.fl_container);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // A non-null bundle that lacks the key returns 0, which equals View.VISIBLE, so the body
        // opens in that case too. Without a bundle the body is left as inflated.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("visibility_"+title) == View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
                ivArrow.animate().setDuration(200).rotation(180);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An arrow rotation of 180 marks the open state and 0 the closed one, the same
                // values the restore path above uses.
                if (container.getVisibility() == View.VISIBLE) {
                    container.setVisibility(View.GONE);
                    ivArrow.animate().setDuration(200).rotation(0);
                } else {
                    container.setVisibility(View.VISIBLE);
                    ivArrow.animate().setDuration(200).rotation(180);
                }
            }
        });

        FragmentManager childFragmentManager = getChildFragmentManager();
        // After recreation the child fragment manager restores the earlier GroupingFragment by
        // itself. Checking for it first stops a second copy from being added on top.
        Fragment fragment = childFragmentManager.findFragmentById(R.id.fl_container);
        if (fragment == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.fl_container, GroupingFragment.newInstance(content, id))
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (container != null) {
            // The key is "visibility_" plus the title, for example "visibility_Colors", or
            // "visibility_null" when there is no title. container is null before the view exists
            // and after it is destroyed, and then nothing is saved.
            outState.putInt("visibility_" + title, container.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the old view tree be released while the fragment
        // itself stays alive, for example on the back stack.
        container = null;
        ivArrow = null;
        super.onDestroyView();
    }
}
