/*
 * Shows a photo album as a list in which each row holds up to four thumbnails from the same upload
 * date. getDateItems turns the flat photo list into those rows, and notifyDataSetChanged reruns it
 * so the row count matches the data. getView binds a row's date header and fills thumbnails from
 * the memory cache. onScroll and onScrollStateChanged record the visible window and call
 * loadVisibleImage, which downloads thumbnails for the rows on screen and tags each image with its
 * slot index, which the click handler needs to open the viewer.
 */
package com.evsavex.musicplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.common.AppConfig;
import com.evsavex.musicplayer.ImageViewActivity;
import com.evsavex.musicplayer.R;
import com.common.cache.LruCacheManager;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageSize;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserPhotoListDataAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * Flat photo records supplied by the caller; getDateItems writes a 1-based "index" key into
	 * each one.
	 */
	private List<Map<String, Object>> photoList;
	
	/**
	 * Rows built by getDateItems, each a list of one to four photos sharing one "uploadtimeint".
	 */
	private List<List<Map<String, Object>>> handledList;
	
	// 上下文对象
	Context context;
	
	/**
	 * Used by loadVisibleImage to find the row views currently on screen.
	 */
	private ListView lvTarget;
	
	/**
	 * First visible position and visible row count from the latest onScroll call.
	 */
	public int firstVisible = 0;
	
	public int visibleCounts = 0;
	
	/**
	 * Lets onScroll start only one load; notifyDataSetChanged clears it.
	 */
	public boolean isLoadingMore = false;

	public UserPhotoListDataAdapter(Context context,
			List<Map<String, Object>> photoList,ListView lv) {
		this.photoList = photoList;
		this.context = context;
		this.lvTarget = lv;
		// 预处理分组
		getDateItems();
	}

	/**
	 * 获取日期分组列表
	 */
	public void getDateItems(){
		List<List<Map<String, Object>>> tempList = new LinkedList<List<Map<String, Object>>>();
		List<Map<String, Object>> tempItem = new LinkedList<Map<String, Object>>();
		if(photoList != null){
			// Zero means no date has been seen yet, so the first photo always joins the open row.
			int lastDateInt = 0;
			// 当前处理日期
			int currentDateInt = 0;
			// 当前处理图片索引号
			int imageIndex = 0;
			for(int i=0;i< photoList.size();i++){
				imageIndex++;
				// Global 1-based position across the whole album, passed to the viewer as
				// "image_index".
				photoList.get(i).put("index", imageIndex);
				currentDateInt = Integer.parseInt(photoList.get(i).get("uploadtimeint").toString());
				if(lastDateInt == 0||currentDateInt == lastDateInt){
					lastDateInt = currentDateInt;
					// Example: five photos on one date and one on the next give rows of 4, 1 and
					// 1. The fifth photo overflows a full row, and the sixth starts a new row
					// because its date changed.
					if(tempItem.size() < 4){
						tempItem.add(photoList.get(i));
					}else{
						// 将对象存入最终格子中
						tempList.add(tempItem);
						tempItem = new LinkedList<Map<String, Object>>();
						tempItem.add(photoList.get(i));
					}
				}else{
					// 将对象存入最终格子中
					tempList.add(tempItem);
					tempItem = new LinkedList<Map<String, Object>>();
					tempItem.add(photoList.get(i));
					lastDateInt = currentDateInt;
				}
			}
			// 将最后一组存入
			if (!tempItem.isEmpty()) {
				tempList.add(tempItem);
			}
			handledList = tempList;
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Regroup before the superclass notifies observers, so getCount and getItem already
		// reflect the new data.
		getDateItems();
		super.notifyDataSetChanged();
		// Clearing the flag lets the next onScroll load thumbnails for the new rows.
		isLoadingMore = false;
	}

	@Override
	public int getCount() {
		return handledList == null ? 0 : handledList.size();
	}

	@Override
	public List<Map<String, Object>> getItem(int position) {
		return handledList == null ? null
				: handledList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected void showImage(String url, ImageView img) {
		ImageSize size = new ImageSize();
		size.Width = 120;
		size.Height = 120;
		AsyncImageLoader.getInstance().enableDownloadTask()
				.loadImage(url, img, size, null, null, null);
	}
	
	/**
	 * The date is read as yyyyMMdd; for example, 20140315 gives 2014, (315)/100 = 3 and 15, shown
	 * as "2014年3月15日".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 当前处理对象内容
		final List<Map<String, Object>> list = getItem(position);
		int currentUpdateInt = Integer.parseInt(list.get(0).get("uploadtimeint").toString());
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_user_photo_albums_photolist, parent, false);
			holder = new ViewHolder();
			holder.tvData = (TextView) convertView.findViewById(R.id.photodate_title);
			// 初始化图片列表
			holder.imgPhotos = new ImageView[4];
			holder.imgPhotos[0] = (ImageView) convertView.findViewById(R.id.photoimage_first);
			holder.imgPhotos[1] = (ImageView) convertView.findViewById(R.id.photoimage_second);
			holder.imgPhotos[2] = (ImageView) convertView.findViewById(R.id.photoimage_third);
			holder.imgPhotos[3] = (ImageView) convertView.findViewById(R.id.photoimage_forth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 判断复用的是否为不同的行，若是，读取缓存图片
			if(!holder.tvData.getTag().toString().equals(list.get(0).get("imgpath").toString())){
				holder.tvData.setVisibility(View.GONE);
				// 从缓存读取图片
				for(int i=0;i<list.size();i++){
					Map<String, Object> photoInfor = list.get(i);
					Bitmap bitmap = LruCacheManager
							.getBitmapFromMemCache(photoInfor.get("domainname").toString()
									+ "/Show"
									+ photoInfor.get("imgpath").toString()
									+ "?size=120*120", 120, 120);
					if (bitmap != null) {
						holder.imgPhotos[i].setImageBitmap(bitmap);
					}else {
						holder.imgPhotos[i].setImageBitmap(null);
						holder.imgPhotos[i].setBackgroundColor(context.getResources().getColor(R.color.lightgray));
					}					
				}
			}			
		}
		
		// 设置日期
		holder.tvData.setTag(list.get(0).get("imgpath").toString());
		holder.tvData.setText(String.format("%d年%d月%d日", 
				(currentUpdateInt / 10000),
				(currentUpdateInt % 10000) / 100,
				currentUpdateInt % 100));
		
		// The header appears only on the first row of each date; a row whose date matches the row
		// above it hides it.
		if (position > 0) {
			int lastUpdateInt = Integer.parseInt( getItem(position - 1).get(0).get("uploadtimeint").toString());
			if (lastUpdateInt != currentUpdateInt) {
				holder.tvData.setVisibility(View.VISIBLE);
			}else{
				holder.tvData.setVisibility(View.GONE);
			}
		}else{
			holder.tvData.setVisibility(View.VISIBLE);
		}
		
		// 清空多余照片数据
		for (int i = list.size(); i < 4; i++) {
			holder.imgPhotos[i].setImageBitmap(null);
			holder.imgPhotos[i].setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.imgPhotos[i].setTag(null);
		}
		
		// 添加点击事件
		for (int i = 0; i < list.size(); i++) {
			holder.imgPhotos[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the slot index set by loadVisibleImage, so clicks are ignored
					// until that row's thumbnails have been requested.
					if(v.getTag() != null){
						int pos = Integer.parseInt(v.getTag().toString());
						Intent intent = new Intent(context,
								ImageViewActivity.class);
						intent.putExtra("image_id",Integer.parseInt(list.get(pos).get("id").toString()));
						intent.putExtra("album_id",Integer.parseInt(list.get(pos).get("albumid").toString()));
						intent.putExtra("current_img_url", list.get(pos).get("domainname").toString()
								+ "/show/3" 
								+ list.get(pos).get("imgpath").toString());
						intent.putExtra("image_index", Integer.parseInt(list.get(pos).get("index").toString()));
						// The total comes from the "counts" field of the row's first photo.
						intent.putExtra("image_size",Integer.parseInt(list.get(0).get("counts").toString()));
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Thumbnails load only when scrolling stops; any other state cancels pending downloads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(AppConfig.DEBUG){
				Log.e("onScrollStateChanged", "开始加载:" + visibleCounts + ":" + firstVisible);
			}
			// 当停止滚动，读取当前界面列表图片
			loadVisibleImage();
		} else {
			if(AppConfig.DEBUG){
				Log.e("onScrollStateChanged", "取消下载");
			}
			// 当开始滚动，取消下载
			AsyncImageLoader.getInstance().cancelDownloadTask(1);
		}
	}

	private void loadVisibleImage(){
		// Adapter position i maps to ListView child i - firstVisible; the loop stops at the first
		// missing child.
		for(int i=firstVisible;i< firstVisible + visibleCounts && i < handledList.size() ;i++){
			final List<Map<String, Object>> list = getItem(i);
			// 取得容器
			View v = lvTarget.getChildAt(i-firstVisible);
			if(v == null){
				break;
			}
			ImageView[] imgPhotos = new ImageView[4];
			imgPhotos[0] = (ImageView)v.findViewById(R.id.photoimage_first);
			imgPhotos[1] = (ImageView)v.findViewById(R.id.photoimage_second);
			imgPhotos[2] = (ImageView)v.findViewById(R.id.photoimage_third);
			imgPhotos[3] = (ImageView)v.findViewById(R.id.photoimage_forth);
			
			for(int j=0;j<list.size();j++){
				Map<String, Object> photoInfor = list.get(j);
				String photoUrl = photoInfor.get("domainname").toString()
						+ "/Show" + photoInfor.get("imgpath").toString()
						+ "?size=120*120";
				// The slot index stored here is what the click handler reads to pick the photo
				// within the row.
				imgPhotos[j].setTag(j);
				showImage(photoUrl, imgPhotos[j]);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.e("onScroll", "滚动");
		// The window is always recorded, but the immediate load runs only once until isLoadingMore
		// is cleared.
		this.firstVisible = firstVisibleItem;
		this.visibleCounts = visibleItemCount;
		if(!isLoadingMore){
			isLoadingMore = true;
			loadVisibleImage();
		}
	}
	
	/**
	 * Caches the date header and the four thumbnail slots of a row view.
	 */
	private static class ViewHolder {
		public TextView tvData;
		public ImageView[] imgPhotos;
	}
}
