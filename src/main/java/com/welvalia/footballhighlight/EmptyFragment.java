/*
 * Fragment that only shows the activity_checklist layout: it inflates it into the given container,
 * passes the whole tree to Utils.setFontAllView, and returns null when there is no container.
 */
package com.welvalia.footballhighlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.enma.utils.Utils;

public class EmptyFragment extends Fragment {

    View vw_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        vw_layout=  inflater.inflate(R.layout.activity_checklist, container, false);

        Utils.setFontAllView((ViewGroup) vw_layout);
        return vw_layout;
    }

}
