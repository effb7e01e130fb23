/*
 * Routes payloads by topic name to java.util.Observer subscribers through one shared instance.
 * subscribe creates a Topic for a name the first time that name is used. publish wraps the payload
 * in an Event and notifies that topic's observers on the calling thread, and it does nothing for a
 * name that has no topic.
 */
package com.seltetec.vobilesyncapi.utilities;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public final class EventBus {
    private HashMap<String, Topic> topics = new HashMap<String, Topic>();
    private static EventBus instance;

    private EventBus() {}

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    public final void subscribe(String topicName, Observer observer) {
        Topic topic = topics.get(topicName);
        if (topic == null) {
            topic = new Topic();
            topics.put(topicName, topic);
        }

        topic.addObserver(observer);
    }

    public final void unsubscribe(String topicName, Observer observer) {
        Topic topic = topics.get(topicName);
        if (topic != null) {
            topic.deleteObserver(observer);
        }
    }

    public final void publish(String topicName, Object payload) {
        Topic topic = topics.get(topicName);
        if (topic != null) {
            // Observable notifies observers only after its protected setChanged has been called,
            // so Topic exposes it as markChanged; without this call no observer would run.
            topic.markChanged();

            Event event = new Event();
            event.topic = topicName;
            event.payload = payload;
            topic.notifyObservers(event);
        }
    }

    final class Topic extends Observable {
        final void markChanged() {
            setChanged();
        }
    }

    public final class Event {
        public String topic;
        public Object payload;
    }
}
