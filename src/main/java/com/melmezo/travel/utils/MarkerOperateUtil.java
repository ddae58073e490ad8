package com.melmezo.travel.utils;

import android.graphics.Point;

import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melmezo.travel.service.entity.TrackEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups map markers whose screen positions overlap.
 */
public class MarkerOperateUtil {
	
	/**
	 * 地图覆盖物重叠的判断阀值
	 */
	public static final int THRESHOLD = 100;
	
	/**
	 * 获取两点在屏幕上的距离的平方
	 * @param point1
	 * @param point2
	 * @return distance2
	 */
	private static int getDistance(Point point1, Point point2) {
		// Squared distance, avoiding a square root; e.g. (0,0) and (6,8) give 100.
		return (point1.x - point2.x) * (point1.x - point2.x)
				+ (point1.y - point2.y) * (point1.y - point2.y);
	}
	
	/**
	 * 找出所有可能重叠的覆盖物并将其合并
	 * @param orginalMarker
	 * @param mergeMap  存放重叠覆盖物列表
	 * @param numMarker 存放覆盖物图片数量
	 * @param proj
	 * @param entities
	 */
	public static void mergeAllMarkers(ArrayList<MarkerOptions> orginalMarker, 
			HashMap<MarkerOptions, ArrayList<MarkerOptions>> mergeMap, 
			HashMap<MarkerOptions, Integer> numMarker, Projection proj,
			ArrayList<TrackEntity> entities) {
		
		ArrayList<Point> points = new ArrayList<Point>();
		
		// This is the same list, not a copy; the merge removes entries from the caller's
		// orginalMarker.
		ArrayList<MarkerOptions> tempList = orginalMarker;
		
		// Local copy kept index-aligned with tempList as entries are removed.
		ArrayList<TrackEntity> entityList = new ArrayList<TrackEntity>(entities);
		
		for(int i = 0; i < orginalMarker.size(); i ++ ) {
			//将地图覆盖物全部转化成在屏幕上的点
			points.add(proj.toScreenLocation(orginalMarker.get(i).getPosition()));
		}
		
		for(int i = 0; i < points.size(); i ++ ) {
			//存放重叠的覆盖物
			ArrayList<MarkerOptions> temp = new ArrayList<MarkerOptions>();
			// Items are removed inside this loop and j is decremented, so the element that
			// shifts into slot j is compared in this pass.
			for (int j = i + 1; j < points.size(); j ++) {
				if(getDistance(points.get(i), points.get(j)) < THRESHOLD) {
					//出现一个重叠则删除该重叠覆盖物的坐标
					points.remove(j);
					//将相对应的图片对象存入temp
					temp.add(tempList.get(j));
					//若没有初始化数量则先设置数量为0
					if(numMarker.get(tempList.get(i)) == null) {
						numMarker.put(tempList.get(i), 0);
					}
					//然后加上重叠图片的数量
					numMarker.put(tempList.get(i), numMarker.get(tempList.get(i)) + entityList.get(j).getPhotoList().size());
					//移除该重叠覆盖物图片，防止对该图片再次进行重叠判断
					mergeMap.put(tempList.get(i), temp);
					tempList.remove(j);
					entityList.remove(j);
					j --;
				}
			}
		}
	}
}
