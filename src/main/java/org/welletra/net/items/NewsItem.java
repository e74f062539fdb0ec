/*
 * Holds one news entry; the update notes arrive as one string and are kept as a line array that
 * the indexed getters read with bounds checks.
 */
package org.welletra.net.items;

import java.io.Serializable;

public class NewsItem implements Serializable {
	private String title;
	private String date;
	private String description;
	private String link;
	private int id_date;
	private int type_update;
	private String[] description_update;
	private static final long serialVersionUID = -9119870613711063758L;
	
	public int getIdDate(){return this.id_date;}
	public void setIdDate(int id_date){this.id_date = id_date;}
	
	public int getTypeUpdate(){return this.type_update;}
	public void setTypeUpdate(int type_update){this.type_update = type_update;}
	
	/**
	 * Returns "" when no lines are set or position is past the end, so a loop up to
	 * getDescUpdateSize needs no extra checks.
	 */
	public String getDescUpdate(int position){return ((this.description_update!=null) && (position < this.description_update.length))?this.description_update[position]:"";}
	public int getDescUpdateSize(){return (this.description_update==null)?0:this.description_update.length;}
	/**
	 * Drops <li> and </li> tags, then splits on CRLF: "<li>a</li>\r\n<li>b</li>" gives ["a","b"],
	 * while text with only LF stays one line. A null argument throws NullPointerException.
	 */
	public void setDescUpdate(String desc_update){
		desc_update = desc_update.replace("<li>", "");
		desc_update = desc_update.replace("</li>", "");
		this.description_update = desc_update.split("\r\n");
	}
	public String[] getDescUpdate(){return this.description_update;}
	
	public String getTitle(){return this.title;}
	public void setTitle(String title){this.title = title;}
	
	public String getDate(){return this.date;}
	public void setDate(String date){this.date = date;}
	
	public String getDescription(){return this.description;}
	public void setDescription(String description){this.description = description;}
	
	public String getLink(){return this.link;}
	public void setLink(String link){this.link = link;}
	
	public NewsItem(String title,String date,String description, String link,int type_update,int id_date,String desc_update){
		this.title = title;
		this.date = date;
		this.description = description;
		this.link = link;
		this.id_date = id_date;
		this.type_update = type_update;
		this.setDescUpdate(desc_update);
	}
	
	public NewsItem(){
		this.title = "";
		this.date = "";
		this.description = "";
		this.link = "";
		this.id_date = 0;
		this.type_update = 0;
		// One empty line, so getDescUpdateSize reports 1 here.
		this.description_update = new String[]{""};
	}
	
	public NewsItem(NewsItem item){
		this.title = item.getTitle();
		this.date = item.getDate();
		this.description = item.getDescription();
		this.link = item.getLink();
		this.id_date = item.getIdDate();
		this.type_update = item.getTypeUpdate();
		// The array is shared with the source item, not copied, so editing an element of one
		// changes the other.
		this.description_update = item.getDescUpdate();
	}
}
