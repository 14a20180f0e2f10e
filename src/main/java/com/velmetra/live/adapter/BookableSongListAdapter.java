/*
 * List adapter showing each song's name and author with a book button per row; pressing a button
 * passes that row's song id and name to the registered OnBookSongListener. The adapter itself is
 * the click listener for every button and tells rows apart by the item stored in the button's tag.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.entity.SongItem;

import java.util.List;

public class BookableSongListAdapter extends PrivaVioBaseAdapter<SongItem> implements View.OnClickListener {

	private LayoutInflater mInflater;
	
	private OnBookSongListener bookSongListener;

	public BookableSongListAdapter(Context context, List<SongItem> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SongItem item = data.get(position);
		if (item != null) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bookable_anchor_song_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.song_name);
			TextView author = (TextView) convertView.findViewById(R.id.song_author);
			Button bookBtn = (Button) convertView.findViewById(R.id.book_song_btn);
			
			name.setText(item.getName());
			author.setText(item.getAuthor());
			// Set again on every bind so a recycled row's button always points at the song now
			// shown in it.
			bookBtn.setTag(item);
			bookBtn.setOnClickListener(this);
			view = convertView;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.book_song_btn: {
			SongItem item = (SongItem) (v.getTag());
			// With no listener set, a press does nothing.
			if(bookSongListener != null) {
				bookSongListener.bookSong(item.getId(), item.getName());
			}
			break;
		}
		}
		
	}

	public void setBookSongListener(OnBookSongListener bookSongListener) {
		this.bookSongListener = bookSongListener;
	}

	/**
	 * Callback for a book request; id and name come straight from the tapped SongItem.
	 */
	public static interface OnBookSongListener {
		public void bookSong(String id, String name); 
	}
}
