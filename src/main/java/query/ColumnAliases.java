package query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Builds SQL column projections ("expression AS alias") keyed by their alias
 */
public class ColumnAliases
{
	public static final Pattern placeholderPattern = Pattern.compile("\\?");
	public final String tableName;
	public final HashMap<String, String> aliases;

	public void addColumn(String alias, String column)
	{
		// Example: table "t", addColumn("n", "name") stores "t.name AS n" under "n".
		this.aliases.put(alias, this.tableName + "." + column + " AS " + alias);
	}

	public ColumnAliases(String tableName)
	{
		this.tableName = tableName;
		this.aliases = new HashMap<>();
	}

	/**
	 * Add a column expression whose placeholders all refer to this table
	 *
	 * @param alias		The alias of the column expression to add
	 * @param template	The template whose '?' placeholders are substituted by "table.column"
	 * @param columns	The columns used for the substitutions, in order
	 */
	public void addColumns(String alias, String template, String[] columns)
	{
		if (columns != null) {
			String[] tables = new String[columns.length];
			// Every placeholder is qualified with this table.
			Arrays.fill(tables, this.tableName);
			this.addMappedColumn(alias, tables, template, columns);
		}
		else {
			this.addMappedColumn(alias, null, template, null);
		}
	}

	/**
	 * Add a column expression
	 *
	 * @param alias		The alias of the column expression to add
	 * @param tables	The tables used for the substitutions, in order
	 * @param template	The template whose '?' placeholders are substituted by "table.column"
	 * @param columns	The columns used for the substitutions, in order
	 */
	public void addMappedColumn(String alias, String[] tables, String template, String[] columns)
	{
		StringBuilder sb = new StringBuilder();
		// Splitting with limit -1 keeps trailing empty parts, so parts.length is always the
		// placeholder count plus one. Example: "sum(?)+?" gives ["sum(", ")+", ""], which is two
		// placeholders.
		String[] parts = ColumnAliases.placeholderPattern.split(template, -1);
		// tables and columns need at least one entry per '?', and extra entries are ignored. Null
		// arrays work only with a template that has no '?'.
		for (int i = 0, placeholderCount = parts.length - 1; i < placeholderCount; i++) {
			sb.append(parts[i]).append(tables[i]).append('.').append(columns[i]);
		}
		sb.append(parts[parts.length - 1]);

		// An alias that was already added is replaced.
		this.aliases.put(alias, sb + " AS " + alias);
	}
}
