/*
 * Turns track points into AMap marker options. Each point's lat/lng strings become the marker
 * position, and its id becomes the snippet. Every point is also added to the caller's bounds
 * builder. A point with photos gets an icon made by inflating a layout with the photo count and
 * the first photo, then rendering that view to a bitmap. Other points get a blue default marker.
 * Local images are decoded on the spot, and other URLs are loaded by ImageLoadView with the given
 * Handler.
 */
package com.melmezo.travel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melmezo.travel.R;
import com.melmezo.travel.common.image.ImageLoadView;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;

import java.util.ArrayList;
import java.util.List;

public class TrackToMakerOptions {

	private Context context;
	private Handler handler;

	public TrackToMakerOptions(Context c, Handler h) {
		this.context = c;
		this.handler = h;
	}

	/**
	 * 根据list中的说有的点生成 maker
	 * 
	 * @param updateTracks
	 * @param bounds
	 * @return
	 */
	public final List<MarkerOptions> getMarkerFromTrack(List<TrackEntity> updateTracks, LatLngBounds.Builder bounds) {
		int makerCount = updateTracks.size();
		System.out.println("makerCount" + makerCount);
		// An empty list gives null, not an empty list, so callers must check for null.
		if (makerCount == 0) {
			return null;
		}

		ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
		for (int i = 0; i < makerCount; i++) {
			System.out.println(i);

			MarkerOptions mark = new MarkerOptions();

			TrackEntity entity = updateTracks.get(i);
			// Lat and lng are strings. Malformed text throws NumberFormatException and ends the
			// whole conversion.
			LatLng point = new LatLng(Double.parseDouble(entity.getLat()), Double.parseDouble(entity.getLng()));
			System.out.println(point);
			mark.position(point);

			if (entity.getTitle() != null) {
				mark.title((entity.getTitle()));
			}

			ArrayList<TrackPhotoEntity> photos = entity.getPhotoList();
			if (photos == null) {
				// A blue default marker is used for points without photos.
				mark.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
			} else if (photos.size() == 0) {
				// An empty photo list is treated the same as a missing one.
				mark.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
			} else {
				// The badge shows the photo count, e.g. "3" for three photos. The image is the
				// first photo's URL passed through converImageUrl(200, 200, "c").
				mark.icon(BitmapDescriptorFactory.fromBitmap(this.invertViewToBitmap(this.getView("" + entity.getPhotoList().size(),
				        ImageUtils.converImageUrl(200, 200, "c", entity.getPhotoList().get(0).getPic())))));
			}

			// The entity id is stored as the marker snippet.
			mark.snippet(entity.getId());

			// The caller's bounds builder gets every point.
			bounds.include(point);

			markerOptions.add(mark);

		}

		return markerOptions;
	}

	public View getView(String number, String url) {
		L.e("SD_PATH", Environment.getExternalStorageDirectory().toString());
		final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.track_map_marker_number, null);
		TextView num = (TextView) view.findViewById(R.id.marker_num);

		ImageLoadView imageView = (ImageLoadView) view.findViewById(R.id.marker_view);
		num.setText(number);
		System.out.println("---------------------------------------------------");
		L.e("image   url", url);

		System.out.println("url = " + url);

		if (url.startsWith("file:///")) {
			Uri u = Uri.parse(url);
			uploadImagePath = u.getPath();

			imageView.setImageBitmap(BitmapFactory.decodeFile(uploadImagePath));

		}
		if (ImageUtils.isLocalURI(url)) {
			System.out.println("---------------------------------------------------------------> " + url);
			// The local URI is resolved through the media store before being scaled with a 100x100
			// target.
			imageView.setImageBitmap(ProcessImageUtil.thumb(this.uriToPath(Uri.parse(url)), 100, 100));
		} else {
			imageView.setImageUrl(url, handler);
		}

		return view;
	}

	// 此方法是关键，指定该View呈现的bitmap
	public Bitmap invertViewToBitmap(View v) {
		// 测量使得view指定大小
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the view measure to its own content size. layout() then gives it
		// that size so the drawing cache is not empty.
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(measuredWidth, measuredHeight);
		// 调用layout方法布局后，可以得到view的尺寸大小
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		// Returns the bitmap cached by the view itself.
		return v.getDrawingCache();
	}

	/**
	 * Holds the last local path resolved by getView or uriToPath.
	 */
	private String uploadImagePath;

	private String uriToPath(Uri uri) {

		String imagePath = null;

		String[] projection = { MediaStore.Images.Media.DATA };
		// 利用系统的接口读取图片的真实路径
		ContentResolver resolver = context.getContentResolver();
		// Only the DATA column is requested, and only the first row is read.
		Cursor c = resolver.query(uri, projection, null, null, null);
		int photoIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		c.moveToFirst();
		imagePath = c.getString(photoIndex);
		c.close();
		uploadImagePath = imagePath;
		L.w("imagePath ===", imagePath);
		return imagePath;
	}

}
