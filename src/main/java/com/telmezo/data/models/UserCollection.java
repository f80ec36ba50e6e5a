package com.telmezo.data.models;

/**
 * One of the signed-in user's episode collections
 */
public class UserCollection {
	public enum Type {
		BOOKMARKED_EPISODES,
		LIKED_EPISODES,
		OFFLINE_EPISODES,
		PLAYED_EPISODES
	}

	private final Type _type;

	public UserCollection(Type type) {
		_type = type;
	}

	public Type getType() {
		return _type;
	}
}
