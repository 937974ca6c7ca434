/*
 * Counts from one statistics answer, each left null when that key is absent from the answer's
 * data.
 */
package com.wellaren.data.forum;

/**
 * A forum's counts; null where the forum gives none.
 */
public final class ForumStatistics {
   public Long totalThreads;
   public Long totalPosts;
   public Long totalMembers;
   public Long activeMembers;
   public Long totalOnline;
   public Long guestOnline;
}
