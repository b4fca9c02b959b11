/*
 * Renames one album. The key arrives through the fragment arguments from newInstance and is read
 * back in onCreate. On confirm, the trimmed title is written straight to the database. An
 * EmptyHolder is then emitted on the application's tracker so that AlbumListFragment reloads, a
 * toast confirms the change, and the dialog closes. An empty title leaves the dialog open with an
 * error toast.
 */
package io.lanrilix.instant.ui.album;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.util.EmptyValueChecker;

public class AlbumEditTitleDialogFragment extends DialogFragment
{

    @BindView(R.id.edittext_edit_album)
    EditText editAlbumTitle;

    /**
     * The key is copied from the arguments rather than set directly in newInstance. Arguments are
     * restored when the fragment is recreated, so the key survives that.
     */
    private int albumKey;

    public static AlbumEditTitleDialogFragment newInstance(int albumKey)
    {
        AlbumEditTitleDialogFragment fragment = new AlbumEditTitleDialogFragment();
        Bundle args = new Bundle();
        // Stored under "collectionKey", the same key that onCreate reads back.
        args.putInt("collectionKey", albumKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.view_edit_album_title, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // This requires the arguments set by newInstance.
        albumKey = getArguments().getInt("collectionKey");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.edit_cancel_button)
    public void cancelCreateAlbum()
    {
        dismiss();
    }

    @OnClick(R.id.edit_button)
    public void editAlbum()
    {
        // The title is trimmed, so a title of only spaces reaches the emptiness check as an empty
        // string.
        String title = editAlbumTitle.getText().toString().trim();
        if(!EmptyValueChecker.isEmptyValue(title))
        {
            // The database write comes before the event, so the reload that EmptyHolder triggers
            // reads the new title.
            InstantDatabase.getInstance(getActivity()).renameCollection(albumKey, title);
            Holders.EmptyHolder emptyHolder = new Holders.EmptyHolder();
            ((IAMan)getActivity().getApplicationContext()).getTracker().emit(emptyHolder);
            Toast.makeText(getActivity(), getActivity().getString(R.string.CHANGE_COMPLETE), Toast.LENGTH_SHORT).show();
            dismiss();
        }
        else
            Toast.makeText(getActivity(), getString( R.string.ERROR_EMPTY_STRING), Toast.LENGTH_SHORT).show();
    }
}
