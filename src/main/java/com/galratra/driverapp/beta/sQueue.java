/*
 * A first-in, first-out queue of strings that drops duplicates: add scans every queued string for
 * an equal one before appending, and every method locks on the instance. poll returns null when
 * empty, whereas remove throws NoSuchElementException.
 */
package com.galratra.driverapp.beta;

import java.util.LinkedList;
import java.util.Queue;

public class sQueue {
    Queue<String> data;

    public sQueue(){
        data = new LinkedList<String>();
    }

    public void add(String _item) {
        synchronized (this) {
            boolean matchFound = false;
            for (String s : data) {
                if (s.equals(_item)){
                    matchFound = true;
                }
            }
            if(!matchFound) {
                data.add(_item);
            }
        }
    }

    public String poll () {
        synchronized (this) {
            return data.poll();
        }
    }

    public String remove () {
        synchronized (this) {
            return data.remove();
        }
    }

    public int size() {
        synchronized (this) {
            return data.size();
        }
    }
}
