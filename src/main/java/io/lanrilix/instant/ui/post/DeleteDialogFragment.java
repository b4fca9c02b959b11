/*
 * Asks the user to confirm deleting a saved item. newInstance turns the map's "key" and "group"
 * values into ints with hashCode and stores them as arguments, and onCreate reads them back, so
 * the fragment must be built through newInstance. The cancel button only dismisses. The delete
 * button either deletes the content from InstantDatabase or only marks it post-deleted, chosen by
 * the group value, and then dismisses.
 */
package io.lanrilix.instant.ui.post;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.ui.post.view_holder.PostActionListener;

import java.util.HashMap;

public class DeleteDialogFragment extends DialogFragment {
    private View rootView;

    private int contentsKey;
    private int contentsGroup;
    private PostActionListener viewHolder;

    public static DeleteDialogFragment newInstance(HashMap map) {
        DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment();
        Bundle bundle = new Bundle();
        // A missing "key" or "group" entry makes map.get return null and this line throw. For an
        // Integer value, hashCode returns the number itself, so a key of 42 is stored as 42.
        bundle.putInt("contentsKey", map.get("key").hashCode());
        bundle.putInt("contentsGroup", map.get("group").hashCode());
        deleteDialogFragment.setArguments(bundle);
        return deleteDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_delete_dialog, container, false);

        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // Reads what newInstance stored; onCreate runs before onCreateView, so the values are set
        // before any button can be pressed.
        contentsKey = getArguments().getInt("contentsKey");
        contentsGroup = getArguments().getInt("contentsGroup");
    }

    @OnClick
    public void deleteCancelDownload() {
        dismiss();
    }

    @OnClick
    public void deleteDownload() {
        // Group 0 keeps the row and only flags it; any other group deletes it.
        if (contentsGroup != 0) {
            InstantDatabase.getInstance(getActivity()).deleteContent(contentsKey);
        } else {
            InstantDatabase.getInstance(getActivity()).markContentPostDeleted(contentsKey);
        }
        if (viewHolder != null) {
        }
        dismiss();
    }
}
