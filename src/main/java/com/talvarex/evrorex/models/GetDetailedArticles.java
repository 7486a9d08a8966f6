package com.talvarex.evrorex.models;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serializable page of article results. Paging values are kept as strings exactly as set.
 */
public class GetDetailedArticles implements Serializable {
	private String nbPages;
	private String nextPageUrl;
	private String page;
	public ArrayList<Articles> Articles = new ArrayList<>();
	/**
	 * next reads "1" until setNext is called; nbPages, page and nextPageUrl start null.
	 */
	private String next = "1";
	/**
	 * experiment and track have no initializer and stay null unless assigned directly.
	 */
	public Map<String, String> experiment;
	public DhTrack track;
	public ArrayList<PdfClips> clips = new ArrayList<PdfClips>();

	/**
	 * @return the Articles list
	 */
	public ArrayList<Articles> getmArticlesList() {
		return Articles;
	}

	/**
	 * @param mArticlesList the Articles list to set
	 */
	public void setmArticlesList(ArrayList<Articles> mArticlesList) {
		this.Articles = mArticlesList;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @return the nbPages
	 */
	public String getNbPages() {
		return nbPages;
	}

	/**
	 * @param nbPages the nbPages to set
	 */
	public void setNbPages(String nbPages) {
		this.nbPages = nbPages;
	}

	/**
	 * @return the clips
	 */
	public ArrayList<PdfClips> getClips() {
		return clips;
	}

	/**
	 * @return the next
	 */
	public String getNext() {
		return next;
	}

	/**
	 * @param next the next to set
	 */
	public void setNext(String next) {
		this.next = next;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setClips(ArrayList<PdfClips> clips) {
		this.clips = clips;
	}

	/**
	 * @return the nextPageUrl
	 */
	public String getNextPageUrl() {
		return nextPageUrl;
	}

	/**
	 * @param nextPageUrl the nextPageUrl to set
	 */
	public void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}

	@Override
	@NonNull
	public String toString() {
		// Gives Object's class-name-and-hash text, not any field values.
		return super.toString();
	}

}
