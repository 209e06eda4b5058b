package sita;

import java.util.Comparator;

/**
 * Natural order sorts by description length, longest first, and needs non-null descriptions; used
 * as a Comparator it orders by sequenceNumber instead.
 */
public class CommentInfo implements Comparable<CommentInfo>, Comparator<CommentInfo> {
	public String tag;
	public String description;
	public int sequenceNumber;

    public CommentInfo(String tag) {
    	this.tag = tag;
    }
    

    //order descending by description length, so the longest description is first
    public int compareTo(CommentInfo o)
	{
    	return o.description.length() - this.description.length();
	}


    //implement Comparator interface
	public int compare(CommentInfo o1, CommentInfo o2) {
		return o1.sequenceNumber - o2.sequenceNumber;
	}
}
