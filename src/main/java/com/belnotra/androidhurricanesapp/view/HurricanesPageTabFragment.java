package com.belnotra.androidhurricanesapp.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnotra.androidhurricanesapp.model.adapters.storms.StormsTabAdapter;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

/**
 * Shows one image or text tab of a storm ("PageName" "Storms" with "StormId") or of a page, from
 * the arguments "PageName", "StormId" and "TabIndex", through StormsTabAdapter.
 */
public class HurricanesPageTabFragment extends Fragment {
    private StormsTabAdapter mAdapter;

    public static HurricanesPageTabFragment newInstance() {
        return new HurricanesPageTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new StormsTabAdapter(getActivity(), getActivity());
        setTabResponse();
        listView.setAdapter(mAdapter);
        return listView;
    }

    /** Hands the tab from the presenter's latest response to the adapter. */
    private void setTabResponse() {
        Bundle arguments = getArguments();
        Presenter presenter = Presenter.getInstance(getActivity());
        String pageName = arguments.getString("PageName");
        int tabIndex = arguments.getInt("TabIndex");
        StormTabs tab;
        if ("Storms".equalsIgnoreCase(pageName)) {
            tab = presenter.getStormTabResponse(arguments.getString("StormId"), tabIndex);
        } else {
            PageTabResponse pageTab = presenter.getPageTabResponse(pageName, tabIndex);
            tab = pageTab == null ? null : new StormTabs(pageTab);
        }
        mAdapter.setResponse(tab, imageSource(tab));
    }

    /** The source of the tab's image node, which is also its image's cache key. */
    private static String imageSource(StormTabs tab) {
        if (tab != null && tab.getstormNodes() != null) {
            for (StormNodes node : tab.getstormNodes()) {
                if ("image".equals(node.getStormNodeType())) {
                    return node.getStormNodeSrc();
                }
            }
        }
        return null;
    }

    /** Redraws the tab from the presenter's latest response. */
    public void onNewIntentFragment(Intent intent) {
        if (mAdapter != null) {
            setTabResponse();
            mAdapter.notifyDataSetChanged();
        }
    }
}
