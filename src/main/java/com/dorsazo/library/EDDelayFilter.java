/*
 * Delays a stream of integer samples by a fixed number of steps. Each call queues the new sample;
 * once more samples have arrived than the capacity, the oldest queued one is returned, and before
 * that 0 is returned. reset empties the queue and restarts the count, so the leading zeros repeat.
 */
package com.dorsazo.library;

import java.util.LinkedList;

public class EDDelayFilter {
    private CircularQueue<Double> queue;
    private int mCount;

    public EDDelayFilter(int capacity) {
        queue = new CircularQueue<>(capacity);
    }

    public double filterSample(int sample) {
        mCount++;

        queue.add(Double.valueOf(sample));

        // With capacity 3, calls 1 to 3 return 0 and call 4 returns the first sample, so the
        // output lags the input by three samples and the queue then holds three items.
        if (mCount > queue.getCapacity() && queue.size() > 0) {
            try {
                return queue.removeFirst().doubleValue();
            } catch (NullPointerException ne) {
            }
            //catch could come if you reset and data comes
        }

        return 0;
    }

    public void reset() {
        queue.clear();
        mCount = 0;
    }

    public int getCapacity() {
        return queue.getCapacity();
    }

    /**
     * A LinkedList that only records a capacity and never enforces it. The size stays bounded
     * because filterSample removes one item per call once the warm-up is over.
     */
    private class CircularQueue<E> extends LinkedList<E> {
        private int capacity;

        public CircularQueue(int capacity) {
            this.capacity = capacity;
        }

        public int getCapacity() {
            return capacity;
        }
    }
}
