/*
 * Publish-subscribe bus in which each Queue instance is a typed key, mapped lazily to its own
 * serialized PublishSubject. Posting and observing on the same Queue share that subject.
 * Subscribers see only events posted after they subscribe, because a PublishSubject keeps none.
 */
package com.telmezo.data.bus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Typed event queues to post on and observe
 */
@Singleton
public class EventBus {
	private final Map<Queue<?>, Subject<Object>> _subjects = new HashMap<>();

	/**
	 * Has no equals or hashCode override, so queues match by identity: only the same instance
	 * reaches the same subject.
	 */
	public static final class Queue<T> {
	}

	@Inject
	public EventBus() {
	}

	@SuppressWarnings("unchecked")
	public <T> Observable<T> queue(Queue<T> queue) {
		return (Observable<T>)_subject(queue);
	}

	public <T> void post(Queue<T> queue, T event) {
		_subject(queue).onNext(event);
	}

	/**
	 * synchronized, so concurrent first uses of a queue create only one subject. toSerialized
	 * delivers posts from several threads one at a time.
	 */
	private synchronized Subject<Object> _subject(Queue<?> queue) {
		Subject<Object> subject = _subjects.get(queue);
		if(subject == null) {
			subject = PublishSubject.create().toSerialized();
			_subjects.put(queue, subject);
		}
		return subject;
	}
}
