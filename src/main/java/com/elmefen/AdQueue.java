/*
 * Holds AdInfo items in insertion order and hands them out in a cycle through next(), with add,
 * clear and next synchronized on the shared index.
 */
package com.elmefen;

import java.util.LinkedList;
import java.util.List;

public class AdQueue {

    private List ads;
    
    private int index;

    public AdQueue() {
        this.ads = new LinkedList();
        index = -1;
    }
    
    public synchronized void add(AdInfo ad) {
        if (ad == null)
            return;
        ads.add(ad);
        // Keeping index on the last added item makes the next call to next() wrap to the start:
        // after three adds index is 2, and next() bumps it to 3, resets it to 0 and returns the
        // first ad.
        index++;
    }
    
    public synchronized void clear() {
        ads.clear();
        index = -1;
    }
    
    public synchronized AdInfo next() {
        if (ads.size() == 0)
            return null;
        
        index++;
        if (index >= ads.size()) {
            index = 0;
        }
        
        return (AdInfo)ads.get(index);
    }
    
    public boolean isLast() {
        if (index == ads.size()-1) {
            return true;
        }
        return false;
    }
    
    public void moveToFirst() {
        index = 0;
    }
    
    public void moveToLast() {
        index = ads.size()-1;
    }
    
    public int size() {
        return ads.size();
    }
    
}
