package org.welletra.net.items;

import java.io.Serializable;

import org.welletra.net.utils.NetConstants;

/**
 * One game of the "other games" list. The links are kept in TypeMarket order (gp, sam, slide,
 * apit, market), so a market's link is the one at its ordinal.
 */
public class OtherGamesItem implements Serializable {
	private String name;
	private String description;
	private String icon;
	private String[] links;
	private int type;
	private static final long serialVersionUID = 4719586362316432711L;
	
	public String getName(){return this.name;}
	public void setName(String name){this.name = name;}
	
	public String getDescription(){return this.description;}
	public void setDescription(String description){this.description = description;}
	
	public String getIcon(){return this.icon;}
	public void setIcon(String icon){this.icon = icon;}
	
	public void setLinks(String[] links){this.links = links;}
	/**
	 * Gives the link stored at the market's ordinal.
	 */
	public String getLink(NetConstants.TypeMarket market){return this.links[market.ordinal()];}
	
	public int getType(){return this.type;}
	public void setType(int type){this.type = type;}
}
