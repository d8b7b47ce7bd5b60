/*
 * Binds one drawable thumbnail per resource id into a RecyclerView row. Each row has a lock
 * overlay whose visibility depends on its position and on the unlocked flag. A tap is reported as
 * the row's current position together with its resource id.
 */
package com.welrivia.backgroundchanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

//	Thumbnails of the drawables in resIds; positions 7 and up carry a lock mark until unlocked.
public class RecyclerResAdapter extends RecyclerView.Adapter<RecyclerResAdapter.ViewHolder> {
	public interface OnItemClickListener {
		void onImageClick(int pos, int resId);
	}

	private final Context context;
	private final int[] resIds;
	/**
	 * This is not final: setUnlocked changes it and rebinds every row, so the lock marks appear or
	 * vanish at once.
	 */
	private boolean isUnlocked;
	private OnItemClickListener listener;

	public RecyclerResAdapter(Context context, int[] resIds, boolean isUnlocked) {
		this.context = context;
		this.resIds = resIds;
		this.isUnlocked = isUnlocked;
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_background, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.image.setImageResource(resIds[position]);
		// For example, position 6 never shows the lock, and position 8 shows it while locked.
		// Visibility is set both ways because a recycled holder keeps whatever its previous row
		// left.
		holder.lock.setVisibility(!isUnlocked && position >= 7 ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, not captured at bind time, because the row
				// may have moved since. NO_POSITION, meaning the row is being removed, is ignored.
				int pos = holder.getAdapterPosition();
				if (listener != null && pos != RecyclerView.NO_POSITION) listener.onImageClick(pos, resIds[pos]);
			}
		});
	}

	@Override
	public int getItemCount() {
		return resIds.length;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image, lock;

		ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
			lock = (ImageView) itemView.findViewById(R.id.lock);
		}
	}
}
