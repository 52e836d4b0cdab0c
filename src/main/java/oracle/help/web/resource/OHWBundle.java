/*
 * Supplies the English text for the help web pages as a Java resource bundle: a static table of
 * key/value pairs that ListResourceBundle reads through getContents and then serves by key. Keys
 * carry a prefix for the page area they belong to, such as core, contents, index, search and vt.
 * Numbered suffixes like _1 or _2 hold alternate wordings of the same label. Some values contain
 * numbered placeholders such as {0} that a caller fills in when it formats the text.
 */
package oracle.help.web.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by its fully qualified name, so it has to stay public
 * with its implicit no-argument constructor. Bundles for other locales would use the same name
 * with a locale suffix, such as OHWBundle_fr, and fall back to this class for any key they lack. A
 * key found nowhere in that chain makes getString or getObject throw MissingResourceException.
 */
public class OHWBundle extends ListResourceBundle
{
	/**
	 * Each row is a two-element pair: a String key, then its value. ListResourceBundle copies the
	 * rows into a lookup map the first time any key is requested, and throws NullPointerException
	 * if a key or value is null. If a key appears more than once, the later row replaces the
	 * earlier one in that map. Every value here is a String, so getString can cast it. Placeholder
	 * numbers need not follow their position in the text: with java.text.MessageFormat, "{1}: {2}
	 * - {0}" and the arguments Help, Index, A gives "Index: A - Help".
	 */
	private static final Object[][] _contents = new Object[][] {
		//
		// server pages
		//

		// -common
		{"core.page_title_template", "{1}: {2} - {0}"},
		{"core.page_title_template_1", "{1} - {0}"},
		{"core.default_page_title", "Oracle Help for the Web"},
		{"core.switch_helpsets", "Switch Helpsets"},
		{"core.switch_books", "Switch Books"},
		{"core.switch_libraries", "Switch Libraries"},
		{"core.switch_help_source", "Switch Help Source"},
		{"core.switch_help_contents", "Switch Help Contents"},
		{"core.default_branding_text", "Oracle Help for the Web"},
		{"core.context_link", "&Help Contents"},
		{"core.app_link", "&Return to Application"},
		{"core.app_link_short", "&Return to App"},
		{"core.generic_return", "&Return"},
		{"core.go_button_label", "&Go"},
		{"core.go_button_label_1", "Go"},
		{"core.skip_to_contents", "Go to main content."},
		{"core.quick_search", "Quick Search:"},
		{"core.quick_search_1", "Search:"},
		{"core.close_button_label", "&Close"},
		{"core.alink_no_links", "No such associative link."},
		{"core.acc_no_desc", "No description available."},
		{"core.single_quote", "'"},
		{"core.double_quote", "\""},
		{"core.comma", ","},
		{"core.noscript_warning", "This application requires a JavaScript-capable browser and for JavaScript to be enabled."},
		{"core.brand_text", "Powered by Oracle Help for the Web"},
		{"core.version_header", "Version"},
		{"core.version_development", "Development"},
		{"core.version_prealpha", "Pre-Alpha"},
		{"core.version_alpha", "Alpha"},
		{"core.version_beta", "Beta"},
		{"core.version_limited", "Limited Production"},
		{"core.version_production", "Production"},

		// view topic
		{"core.error_vt_no_topic", "No topic selected yet."},
		{"core.error_vt_no_topic_instr", "Use one of the other tabs to navigate through the help content. Once you click on a topic link, the topic will be displayed in this tab."},
		{"core.error_vt_bad_topic", "Topic Not Found"},
		{"core.error_vt_bad_topic_instr", "The requested topic could not be found."},
		{"core.desc_vt_frameset", "This frameset contains two frames. The upper frame is the navigation frame where you can switch navigators or help books. The bottom frame is used to display the information of the actual topic."},
		{"core.desc_vt_chrome_frame", "This frame contains navigation links to each of the OHW navigators. It also contains a link to switch the currently selected book. Finally, it contains links to the table of contents that are holding the topic that is currently bieng viewed."},
		{"core.desc_vt_content_frame", "This frame holds the actual content of the topic. This information is provided by the help content provider and usually contains links to other topics."},

		// contents
		{"contents.tag_label", "Contents"},
		{"contents.top_level_node_label", "Top Level"},
		{"contents.top_level_node_label_1", "Contents"},
		{"contents.top_level_node_label_2", "Table of Contents"},
		{"contents.main_node_link_label", "View topic for "},
		{"contents.categories_label", "Chapters"},
		{"contents.items_label", "Topics"},
		{"contents.acc_chapter_link", "Chapter:"},
		{"contents.acc_chapter_link_1", "Chapter: {0}"},
		{"contents.acc_chapter_link_2", "Chapter link:"},
		{"contents.acc_chapter_link_3", "This item is a chapters link."},
		{"contents.acc_topic_link", "Topic:"},
		{"contents.acc_topic_link_1", "Topic: {0}"},
		{"contents.acc_topic_link_2", "Topic link:"},
		{"contents.acc_topic_link_3", "This item is a topics link."},

		// index
		{"index.tag_label", "Index"},
		{"index.keyword_header_label", "Index Entries"},
		{"index.keyword_header_label_1", "Keywords"},
		{"index.search_header_label", "Search for Index Entries"},
		{"index.search_header_label_1", "Search for Keywords"},
		{"index.search_goto", "Jump to index entry:"},
		{"index.search_goto_1", "Jump to keyword:"},
		{"index.search_goto_2", "Go to:"},
		{"index.init_instr_abridged", "Below is an alphabetical list of index entries. Click on an index entry to see a list of topics associated with it."},
		{"index.init_instr_abridged_1", "Below is an alphabetical list of keywords. Click on a keyword to see a list of topics associated with it."},
		{"index.init_instr_goto_tip", "Type some characters or words in the 'Jump to index entry' field to quickly jump to an index page containing the closest index entry."},
		{"index.init_instructions", "Below is an alphabetical list of index entries. Type some characters or words in the 'Jump to index entry' field to quickly jump to an index page containing the closest index entry. Click on an index entry to see a list of topics associated with it."},
		{"index.init_instructions_1", "Below is an alphabetical list of keywords. Type some characters or words in the 'Jump to keyword' field to quickly jump to an index page containing the closest keyword. Click on a keyword to see a list of topics associated with it."},
		{"index.init_instructions_2", "Below is an alphabetical list of index entries. To navigate the index, you can follow the previous or next links if they appear, or select an index range in the drop down list if it appears. You can also type some characters or words in the search field above to quickly jump to an index page containing the closest entry to what was queried. Clicking on an index entry below will take you to the topic associated with that entry. In the case where multiple topics are associated with an entry, you will be taken to a page containing that list of topics."},
		{"index.init_instructions_3", "Below is an alphabetical list of Keyword Index entries. Type one or more characters in the 'Go To' field above to quickly jump to specific section in the list. Click on a keyword to see a list of topics associated with it. Then click on a topic to view it."},
		{"index.work_instructions", "Select an index entry to see a list of topics associated with it."},
		{"index.page_title", "\"{0}\" to \"{1}\""},
		{"index.page_title_1", "\"{0}\" - \"{1}\""},
		{"index.topics_page_title", "Topics for \"{0}\""},
		{"index.topics_header_label", "Topics"},
		{"index.topics_tagline", "Topics for: "},
		{"index.topics_tagline_1", "Topics for: {0}"},
		{"index.topics_instructions", "Click on a topic to view it."},
		{"index.topics_source", "Source: "},
		{"index.keyword_back_link", "Back to Index Entries"},
		{"index.keyword_back_link_1", "Index Entries"},
		{"index.keyword_back_link_2", "Back to Keywords"},
		{"index.keyword_back_link_3", "Keywords"},
		{"index.word_seperator", ","},
		{"index.acc_direct_link", "Topic:"},
		{"index.acc_direct_link_1", "Topic: {0}"},
		{"index.acc_direct_link_2", "Topic link:"},
		{"index.acc_direct_link_3", "This item is a topics link."},
		{"index.acc_topics_link", "Group of topics:"},
		{"index.acc_topics_link_1", "Group of topics: {0}"},
		{"index.acc_topics_link_2", "Group of topics link:"},
		{"index.acc_topics_link_3", "This item is a group of topics link."},
		{"index.page_description", "Page contains index entries: {0}"},

		// search
		{"search.tag_label", "Search"},
		{"search.tag_label_1", "Full-text Search"},
		{"search.header_label", "Search"},
		{"search.header_label_1", "Full-text Search"},
		{"search.search_prompt", "Search: "},
		{"search.search_prompt_1", "Full-text Search: "},
		{"search.search_match", "Match: "},
		{"search.search_option_all", "all words."},
		{"search.search_option_any", "any words."},
		{"search.search_option_bool", "boolean expression."},
		{"search.search_option_all_1", "All words"},
		{"search.search_option_any_1", "Any words"},
		{"search.search_option_bool_1", "Boolean expression"},
		{"search.search_case_sense", "Case Sensitive"},
		{"search.search_case_sense_1", "Case Sensitive: "},
		{"search.search_source", "Source: "},
		{"search.search_source_all", "All sources"},
		{"search.search_source_all_1", "all sources."},
		{"search.search_simple", "Simple Search"},
		{"search.search_advanced", "Advanced Search"},
		{"search.search_advanced_1", "More Search Options"},
		{"search.no_search_header", "No search conducted."},
		{"search.instructions_simple", "Type a word or words for which you want to search in the search field above and then press 'Go'. For more search options click on the 'Advanced Search' link."},
		{"search.instructions_simple_1", "Type a word or some words in the search field above and then press 'Go' to conduct a search. The default search is an all word, case insensitive search that is run across all possible sources. To change the behavior of the search, click on the 'Advanced Search' link above. When the search results display, click on a topic to view it."},
		{"search.instructions_advanced", "Type a word or words for which you want to search in the search field above and then press 'Go'. You can alter the behavior of the search using the controls above. To revert to a simple search, click on the 'Simple Search' link."},
		{"search.instructions_advanced_1", "Type a word or some words in the search field above and then press 'Go' to conduct a search. You can alter the behavior of the search using the controls above. To revert to a simple search, click on the 'Simple Search' link above. When the search results display, click on a topic to view it."},
		{"search.init_instructions", "Use the controls above to search all Help contents for a specific text string. Type in the field and specify search criteria, then click the 'Go' button. When search results display, click on a topic to view it."},
		{"search.has_results_header", "Search results for: "},
		{"search.has_results_header_1", "Search results for: {0}"},
		{"search.results_instructions", "The results are sorted according to rank. Click on a topic to view it."},
		{"search.no_results_header", "Your search returned no results."},
		{"search.search_source", "Source: "},
		{"search.search_source_1", "Source: {0}"},
		{"search.untitled_document", "Untitled Document"},
		{"search.page_title", "Results for \"{0}\""},
		{"search.percent_sign", "%"},

		// view topic
		{"vt.tag_label", "View Topic"},
		{"vt.page_title", "View Topic"},
		{"vt.page_title_1", "Viewing topic for "},
		{"vt.printable_page", "&Printable Page"},
		{"vt.find_in", "&Find in "},
		{"vt.locate_in", "&Locate in "},
		{"vt.locate_in_1", "&Locate in {0}"},
		{"vt.link_back", "&Help Contents"},
		{"vt.nav_next", "&Next"},
		{"vt.nav_previous", "&Previous"},
		{"vt.nav_next_chapter", "&Next in Chapter"},
		{"vt.nav_previous_chapter", "&Previous in Chapter"},
		{"vt.nav_top", "&Top"},
		{"vt.nav_top_1", "Top"},
		{"vt.nav_top_of_page", "&Top of Page"},
		{"vt.nav_top_of_page_1", "Top of Page"},
		{"vt.add_to_favorites", "&Add to Favorites"},
		{"vt.find_in_glossary", "Find in &Glossary"},
		{"vt.find_in_glossary_1", "Find in Glossary"},
		{"vt.glossary", "Glossary"},
		{"vt.frameset_title", "View Topic Page"},
		{"vt.chrome_frame_title", "Navigation Frame"},
		{"vt.content_frame_title", "Content Frame"},
		{"vt.no_frames", "This site requires a browser with frames."},
		{"vt.no_frames_1", "No frames access coming soon."},
		{"vt.no_frames_2", "Click the link to go to the no frames site."},
		{"vt.no_frames_link_text", "No frames site."},
	};

	/**
	 * Called by ListResourceBundle rather than by page code. Page code reads entries through the
	 * bundle's getString or getObject lookups, which use the map built from this array.
	 */
	public Object[][] getContents()
	{
		// Hands back the shared static table itself, not a copy, so every instance of this bundle
		// reads the same rows.
		return _contents;
	}
}
