/*
 * Shows one tutorial image per page index. The index and the install flag travel as fragment
 * arguments, which survive recreation. The hosting context must implement TutorialListener, which
 * is checked when the fragment attaches. On the install page, a tap anywhere on the view is
 * forwarded to that listener.
 */
package com.intel.wearable.tlc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.intel.wearable.tlc.R;

public class TutorialFragment extends Fragment {

    private static final String ARG_PAGE_INDEX = "arg_page_index";
    private static final String ARG_SHOW_INSTALL = "arg_show_install";
    private int pageIndex;
    private boolean showInstall;
    private TutorialListener listener;


    /**
     * Arguments are stored in a Bundle rather than in fields, so the fragment still rebuilds with
     * the same page after the system recreates it.
     */
    public static TutorialFragment newInstance(Integer pageIndex, boolean showInstall) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX,pageIndex);
        args.putBoolean(ARG_SHOW_INSTALL,showInstall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the index stays 0 and the install flag stays false, so page 0 is
        // shown with no install action.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX);
            showInstall = getArguments().getBoolean(ARG_SHOW_INSTALL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.fragmentTutorialImage);
        // Indexes 0 to 2 always get an image; index 3 gets its image and click handler only when
        // showInstall is true, and any other index keeps the layout as inflated.
        switch (pageIndex){
            case 0:
                image.setImageResource(R.drawable.wear_tutorial_0);
                break;
            case 1:
                image.setImageResource(R.drawable.wear_tutorial_1);
                break;
            case 2:
                image.setImageResource(R.drawable.wear_tutorial_2);
                break;
            case 3:
                if (showInstall){
                    image.setImageResource(R.drawable.wear_tutorial_3);
                    // The click goes through the listener field, which is set in onAttach and
                    // cleared in onDetach, so it only works while the fragment is attached.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onInstallClicked();
                        }
                    });
                }
                break;
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the interface fails at once with a RuntimeException
        // instead of failing later on click.
        if (context instanceof TutorialListener) {
            listener = (TutorialListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    interface TutorialListener {
        void onInstallClicked();
    }
}
