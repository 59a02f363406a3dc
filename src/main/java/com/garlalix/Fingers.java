/*
 * Tracks the active Finger objects keyed by pointerId in a SparseArray with initial room for five;
 * adding a finger whose id is already present replaces the earlier one.
 */
package com.garlalix;

import android.util.SparseArray;

final class Fingers {
	private SparseArray<Finger> fingers;
	
	Fingers() {
		fingers = new SparseArray<Finger>(5);
		}
	
	void add(Finger f) {
		fingers.put(f.pointerId,  f);
		}
	
	void remove(int pointerId) {
		fingers.remove(pointerId);
		}
	
	boolean has(int pointerId) {
		return fingers.get(pointerId) != null;
		}
	
	Finger get(int pointerId) {
		return fingers.get(pointerId);
		}
	
	/**
	 * SparseArray keeps its keys in ascending order, so the returned array is sorted by pointer
	 * id.
	 */
	Finger[] getAllAsArray() {
		int total=fingers.size();
		Finger[] farray=new Finger[total];
		for(int i=0; i<total; i++) {
			int k=fingers.keyAt(i);
			farray[i]=fingers.get(k);
			}
		return farray;
		}
}
