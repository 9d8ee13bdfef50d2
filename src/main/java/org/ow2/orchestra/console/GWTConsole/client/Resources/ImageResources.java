package org.ow2.orchestra.console.GWTConsole.client.Resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Icons of the console's action cells, each with a disabled twin. Every image is the PNG named
 * after its method, beside this interface.
 */
public interface ImageResources extends ClientBundle {

	public static final ImageResources INSTANCE = GWT.create(ImageResources.class);

	ImageResource deleteIcon();

	ImageResource deleteIconDisabled();

	ImageResource undeployIcon();

	ImageResource undeployIconDisabled();

	ImageResource resume();

	ImageResource resumeDisabled();

	ImageResource suspend();

	ImageResource suspendDisabled();

	ImageResource activities();

	ImageResource activitiesDisabled();

	ImageResource simulation();

	ImageResource simulationDisabled();

	ImageResource instancesIcon();

	ImageResource instancesIconDisabled();
}
