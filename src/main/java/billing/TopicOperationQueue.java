/*
 * Builds a queue of pending topic-operation strings kept in SharedPreferences. create() reads the
 * string stored under topic_operation_queue, splits it on commas, and loads the non-empty items
 * into an ArrayDeque in stored order. The deque is cleared and filled while its own monitor is
 * held.
 */
package billing;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class TopicOperationQueue {
    public Object executor;
    public ArrayDeque queue;
    public String separator;
    public Object prefs;
    public String storageKey;

    public static TopicOperationQueue create(SharedPreferences sharedPreferences, Executor executor) {
        TopicOperationQueue topicOperationQueue = new TopicOperationQueue();
        topicOperationQueue.queue = new ArrayDeque();
        topicOperationQueue.prefs = sharedPreferences;
        topicOperationQueue.storageKey = "topic_operation_queue";
        topicOperationQueue.separator = ",";
        topicOperationQueue.executor = executor;
        // Restore the pending operations stored as one separator-joined string.
        synchronized (topicOperationQueue.queue) {
            topicOperationQueue.queue.clear();
            String stored = ((SharedPreferences) topicOperationQueue.prefs).getString(
                    topicOperationQueue.storageKey,
                    "");
            // Only a stored value that contains a comma is split, so a value with no comma loads
            // nothing. With limit -1, split keeps trailing empty items and the check below drops
            // them; for example, "a,,b," loads a and then b.
            if (!TextUtils.isEmpty(stored) && stored.contains(",")) {
                String[] operations = stored.split(",", -1);
                if (operations.length == 0) {
                    Log.e(
                            "FirebaseMessaging",
                            "Corrupted queue. Please check the queue contents and item separator provided");
                }
                for (String operation : operations) {
                    if (!TextUtils.isEmpty(operation)) {
                        topicOperationQueue.queue.add(operation);
                    }
                }
            }
        }
        return topicOperationQueue;
    }
}
