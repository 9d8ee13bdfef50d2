package org.ow2.orchestra.console.GWTConsole.client.ProcessDetails;

import com.google.gwt.canvas.client.Canvas;

import java.util.Collection;
import java.util.Collections;

/**
 * An activity drawn on its own canvas, with its size, the position where its parent placed it
 * (set by the parent) and the canvases of the children drawn inside it.
 */
public class ActivityCanvas {

	private final String activityId;

	private final Canvas canvas;

	private final int height;

	private final int width;

	private final Collection<ActivityCanvas> children;

	private int posX;

	private int posY;

	/**
	 * An activity with no children.
	 */
	public ActivityCanvas(String activityId, Canvas canvas, int height, int width) {
		this(activityId, canvas, height, width, Collections.<ActivityCanvas> emptyList());
	}

	public ActivityCanvas(String activityId, Canvas canvas, int height, int width, Collection<ActivityCanvas> children) {
		this.activityId = activityId;
		this.canvas = canvas;
		this.height = height;
		this.width = width;
		this.children = children;
	}

	public String getActivityId() {
		return activityId;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	/**
	 * @return the children's canvases, empty when there are none
	 */
	public Collection<ActivityCanvas> getChildren() {
		return children;
	}
}
