/*
 * Turns one regex match into a value of the chosen type.
 */
package regex;

import java.util.regex.MatchResult;

public interface MatchMapper<T>
{
	T map(MatchResult match);
}
