package com.belnotra.androidhurricanesapp.common;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.wsi.android.map.WSIMapView;

/**
 * Shows a map for its arguments: "mapType" ("local-radar" shows LOCAL_RADAR_OBJ, every other type
 * TROPICAL_OBJ, both MapNodes), "nodeText" (a caption, hidden when empty) and "isTropical" (the
 * tropical overlay).
 */
public class WSIMapFragment extends Fragment {
    private WSIMapView mMapView;

    public static WSIMapFragment newInstance() {
        return new WSIMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = view.findViewById(R.id.wsi_map_view);
        TextView caption = view.findViewById(R.id.map_caption);
        Bundle arguments = getArguments();

        MapNode mapNode = (MapNode) arguments.getSerializable(
                "local-radar".equals(arguments.getString("mapType")) ? "LOCAL_RADAR_OBJ" : "TROPICAL_OBJ");
        if (mapNode != null) {
            mMapView.setLayer(mapNode.getLayer());
            mMapView.setCamera(mapNode.getLatitude(), mapNode.getLongitude(), mapNode.getZoom());
        }
        mMapView.setTropicalOverlay(arguments.getBoolean("isTropical"));

        String nodeText = arguments.getString("nodeText");
        caption.setVisibility(TextUtils.isEmpty(nodeText) ? View.GONE : View.VISIBLE);
        caption.setText(nodeText);
        return view;
    }

    /** Moves the map to the location, keeping its zoom; does nothing before the map is shown. */
    public void getCurrentMapLocation(Location location) {
        if (mMapView != null) {
            mMapView.setCamera(location.getLatitude(), location.getLongitude(), mMapView.getZoom());
        }
    }

    public void setCurrentLocationFromSetting(Location location) {
        getCurrentMapLocation(location);
    }
}
