/*
 * Checks the regex Markdown converter by comparing its HTML output for short inputs covering
 * headers, emphasis, links, lists, code, block quotes and escaping.
 */
package lib.common.text.regex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MarkdownTest {
	/**
	 * The expected HTML comes first and the Markdown input second.
	 */
	static void check(String html, String markdown) {
		assertEquals(html, new Markdown().convert(markdown));
	}

	@Test
	public void headers() {
		// Setext underlines give h1 and h2, and the closing ## of an ATX header is dropped.
		check("<h1>A</h1>\n<h2>B</h2>\n<h6>C</h6>\n<h2>D</h2>", "A\n===\n## B ##\n###### C\nD\n---");
	}

	@Test
	public void emphasisSkipsMarksInsideWords() {
		// Marks inside words, as in snake_case and 2*3*4, stay literal.
		check("<p><em>a</em> <em>b</em> <strong>c</strong> <strong>d</strong> snake_case 2*3*4</p>",
				"*a* _b_ **c** __d__ snake_case 2*3*4");
	}

	@Test
	public void linksAndAutolinks() {
		// Underscores inside a link URL stay literal, and & becomes &amp; in both the href and the
		// autolink text.
		check("<p><a href=\"http://x.y/a_b_\">t</a> <a href=\"http://x.y/?a&amp;b\">http://x.y/?a&amp;b</a></p>",
				"[t](http://x.y/a_b_) <http://x.y/?a&b>");
	}

	@Test
	public void listsAndParagraphs() {
		// Windows line ends are accepted, an indented line continues its list item, and *** makes
		// a rule.
		check("<ul>\n<li>a</li>\n<li>b</li>\n</ul>\n<ol>\n<li>c\n d</li>\n</ol>\n<p>e\nf</p>\n<hr />\n<p>g</p>",
				"* a\r\n- b\n\n1. c\n d\n\ne\nf\n\n***\n\ng");
	}

	@Test
	public void codeIsEscapedAndNotFormatted() {
		check("<p><code>*a* &lt;b&gt;</code></p>\n<pre><code>*c*\n&lt;d&gt;</code></pre>\n<pre><code>_e_</code></pre>",
				"`*a* <b>`\n\n    *c*\n    <d>\n\n```\n_e_\n```");
	}

	@Test
	public void blockQuotesHoldBlocks() {
		check("<blockquote>\n<h1>a</h1>\n<p><em>b</em></p>\n</blockquote>\n<p>c</p>", "> # a\n>\n> *b*\n\nc");
	}

	@Test
	public void htmlIsEscaped() {
		check("<p>&lt;script&gt;&quot;x&quot; &amp;&lt;/script&gt;</p>", "<script>\"x\" &</script>");
	}
}
