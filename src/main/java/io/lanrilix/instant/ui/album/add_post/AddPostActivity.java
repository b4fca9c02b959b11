package io.lanrilix.instant.ui.album.add_post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.album.detail.AlbumDetailAdapter;
import io.lanrilix.instant.ui.post.view_holder.SelectableViewHolder;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the downloaded posts with check boxes; the add action files the checked ones into the
 * album named by the "CollectionKey" extra.
 */
public class AddPostActivity extends AppCompatActivity implements SelectableViewHolder.OnItemSelectionListener {

    private int collectionKey;
    private HashSet<Post> selectedPosts = new HashSet<Post>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collectionKey = getIntent().getIntExtra("CollectionKey", -1);

        RecyclerView postList = (RecyclerView) findViewById(R.id.rcPost);
        ArrayList<Post> posts = InstantDatabase.getInstance(this).getAllContents();
        postList.setLayoutManager(new GridLayoutManager(this, 3));
        AlbumDetailAdapter adapter = new AlbumDetailAdapter(this, posts, null, true);
        adapter.setViewHolderListener(this, null);
        postList.setAdapter(adapter);
        if (posts.size() == 0) {
            postList.setVisibility(View.GONE);
            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menuAddSelected) {
            for (Post post : selectedPosts) {
                InstantDatabase.getInstance(this).addContentToCollection(collectionKey, post.getContentsKey());
            }
            Intent intent = new Intent("UpdateCollection");
            intent.putExtra("CollectionKey", collectionKey);
            sendBroadcast(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(Post item) {
        selectedPosts.add(item);
    }

    @Override
    public void onItemDeselected(Post item) {
        selectedPosts.remove(item);
    }
}
