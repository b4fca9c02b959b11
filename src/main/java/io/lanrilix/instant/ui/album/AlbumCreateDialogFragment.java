/*
 * Asks for a new album name. A name that is not empty is emitted as a StringHolder on the
 * application's tracker, and the dialog closes. Nothing is written to the database here:
 * AlbumListFragment receives the event while resumed. An empty name keeps the dialog open and
 * shows an error toast.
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
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.util.EmptyValueChecker;

public class AlbumCreateDialogFragment extends DialogFragment
{

    @BindView(R.id.edittext_create_album)
    EditText editCreateAlbum;

    public static AlbumCreateDialogFragment newInstance()
    {
        AlbumCreateDialogFragment fragment = new AlbumCreateDialogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.view_create_new_album, container, false);
        // Binding here wires editCreateAlbum and both button clicks before the view is returned
        // and shown.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog window is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @OnClick(R.id.create_cancel_button)
    public void cancelCreateAlbum()
    {
        dismiss();
    }

    @OnClick(R.id.create_button)
    public void createAlbum()
    {
        // The text is not trimmed here, unlike in the edit-title dialog, so surrounding spaces
        // stay in the emitted name.
        if(!EmptyValueChecker.isEmptyValue(editCreateAlbum.getText().toString()))
        {
            Holders.StringHolder stringHolder = new Holders.StringHolder();
            stringHolder.setValue(editCreateAlbum.getText().toString());
            ((IAMan)getActivity().getApplicationContext()).getTracker().emit(stringHolder);
            dismiss();
        }
        else
            Toast.makeText(getActivity(), getString( R.string.ERROR_EMPTY_STRING), Toast.LENGTH_SHORT).show();
    }
}
