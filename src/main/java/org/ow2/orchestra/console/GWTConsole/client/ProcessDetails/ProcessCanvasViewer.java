/*
 * Renders a process definition as nested boxes on a GWT canvas and colours each box by the state
 * of its running instance. setData indexes the activities by id and keeps the one of type PROCESS
 * as the root, and setInstanceData maps definition ids to states. Either call then triggers
 * redrawCanvas, which draws each activity into its own offscreen canvas through the recursive
 * drawCanvas, records each child box's offset inside its parent, draws link arrows across the tree
 * with drawFlowLinks, copies the root image onto the visible canvas and fires a RefreshDoneEvent.
 * The fields activities, process and states are shared by every drawing method, and no redraw
 * happens until a PROCESS activity has been set.
 */
package org.ow2.orchestra.console.GWTConsole.client.ProcessDetails;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasGradient;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.canvas.dom.client.FillStrokeStyle;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessSubActivity;

/**
 * Widget whose only content is the visible canvas; the whole diagram is rebuilt from scratch on
 * every setData or setInstanceData call rather than updated in place.
 */
public class ProcessCanvasViewer extends Composite {

	/**
	 * Visible canvas wrapped by this widget; redrawCanvas resizes it to the root box and copies
	 * the finished offscreen image onto it.
	 */
	private final Canvas canvas;

	/**
	 * Every activity of the current definition, keyed by process activity id and replaced
	 * wholesale by setData; child names, link sources and sub-activity targets are all resolved
	 * through this map.
	 */
	private Map<String, MProcessActivity> activities;

	/**
	 * Root activity of type PROCESS; it is null until setData sees one, and while it is null
	 * neither setter redraws.
	 */
	private MProcessActivity process;

	/**
	 * Instance state per activity definition id, read by getFillColor; it starts empty, so a
	 * drawing made before any instance data gives every box the default colour.
	 */
	private Map<String, String> states;

	public ProcessCanvasViewer() {
		canvas = Canvas.createIfSupported();
		this.states = new HashMap<String, String>();
		initWidget(canvas);
	}

	/**
	 * Replaces the definition and redraws. Clearing process first means a refreshed list with no
	 * PROCESS entry skips the redraw instead of drawing the old root against the new map. If
	 * several entries have type PROCESS, the last one in the list becomes the root, and a repeated
	 * id keeps the last activity put. states is not touched, so the previous instance colours
	 * still apply until setInstanceData is called again.
	 */
	public void setData(List<MProcessActivity> processActivities) {
		// nullify current state (in case of refresh)
		process = null;
		activities = new HashMap<String, MProcessActivity>();

		for (MProcessActivity activity : processActivities) {
			if (activity.getProcessActivityType().equals("PROCESS")) {
				this.process = activity;
			}
			activities.put(activity.getProcessActivityId(), activity);
		}

		if (this.process != null) {
			redrawCanvas();
		}
	}

	/**
	 * Rebuilds the state map from scratch, so activities missing from the new list fall back to
	 * the default colour; if two entries share a definition id, the later one wins. It may be
	 * called before setData, in which case the states are only stored and used by the next redraw.
	 */
	public void setInstanceData(List<MInstanceActivity> instanceActivities) {
		states = new HashMap<String, String>();

		for (MInstanceActivity instanceActivity : instanceActivities) {
			states.put(instanceActivity.getInstanceActivityDefId(), instanceActivity.getInstanceActivityState());
		}

		if (process != null) {
			redrawCanvas();
		}
	}

	/**
	 * The order matters: drawCanvas must finish first, because child offsets (posX/posY) are only
	 * set as each parent draws its children. drawFlowLinks then reads those offsets through
	 * getPosition and draws its arrows on the root's offscreen canvas before that image is copied.
	 */
	private void redrawCanvas() {
		ActivityCanvas result = drawCanvas(process, activities);

		drawFlowLinks(result);

		// Setting the coordinate size of an HTML canvas clears its bitmap and resets its context,
		// so the old drawing is gone before the new root image is drawn at the origin.
		this.canvas.setCoordinateSpaceHeight(result.getHeight());
		this.canvas.setCoordinateSpaceWidth(result.getWidth());
		this.canvas.getContext2d().restore();
		this.canvas.getContext2d().drawImage(result.getCanvas().getCanvasElement(), 0, 0);
		// Announces on the shared console event bus that the diagram has been redrawn.
		ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
	}

	/**
	 * Gradient spanning the whole canvas. Every drawing method calls this after giving its canvas
	 * the final coordinate size, so the gradient covers the box that is then filled.
	 */
	private FillStrokeStyle getFillColor(final String activityName, final Canvas c) {
		return getFillColor(activityName, c, c.getCoordinateSpaceWidth(), c.getCoordinateSpaceHeight());
	}

	/**
	 * Builds a diagonal linear gradient from (0,0) to (width,height). Its first stop depends on
	 * the activity's instance state, and it turns white from 70% of the way along. RUNNING,
	 * FINISHED and EXITED each have their own start colour; any other state, or no entry at all
	 * for the id, gets the grey default. The key is a process activity id, matched against the
	 * definition ids stored by setInstanceData. Example: for a 200x30 box, everything past 70% of
	 * the diagonal, from (140,21) on, is white.
	 */
	private FillStrokeStyle getFillColor(final String activityName, final Canvas c, int width, int height) {
		final CanvasGradient g = c.getContext2d().createLinearGradient(0, 0, width, height);
		if (states.containsKey(activityName)) {
			String state = states.get(activityName);
			if (state.equals("RUNNING")) {
				g.addColorStop(0, "#ffff00");
				g.addColorStop(0.7, "#ffffff");
				return g;
			} else if (state.equals("FINISHED")) {
				g.addColorStop(0, "#00ff00");
				g.addColorStop(0.7, "#ffffff");
				return g;
			} else if (state.equals("EXITED")) {
				g.addColorStop(0, "#ff0000");
				g.addColorStop(0.7, "#ffffff");
				return g;
			}
		}
		// default color
		g.addColorStop(0, "#cccccc");
		g.addColorStop(0.7, "#ffffff");
		return g;
	}

	/**
	 * Dispatches on the activity type string to the drawing method for that type and returns its
	 * box. SCOPE and PROCESS share one layout, and so do THROW and RETHROW. The container methods
	 * call back into this method for their children, so the tree is drawn depth-first with the
	 * innermost boxes finished first. Types not listed fall through to a generic box that stacks
	 * its children.
	 */
	private ActivityCanvas drawCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		if (currentActivity.getProcessActivityType().equals("FLOW")) {
			return drawFlowCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("SEQUENCE")) {
			return drawSequenceCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("RECEIVE")) {
			return drawReceiveCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("REPLY")) {
			return drawReplyCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("INVOKE")) {
			return drawInvokeCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("WAIT")) {
			return drawWaitCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("ASSIGN")) {
			return drawAssignCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("IF")) {
			return drawIfCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("WHILE")) {
			return drawWhileCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("PICK")) {
			return drawPickCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("SCOPE")
				|| currentActivity.getProcessActivityType().equals("PROCESS")) {
			return drawScopeCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("COMPENSATE")) {
			return drawCompensateCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("THROW")
				|| currentActivity.getProcessActivityType().equals("RETHROW")) {
			return drawThrowCanvas(currentActivity, activities);
		} else if (currentActivity.getProcessActivityType().equals("peopleActivity")) {
			return drawPeopleActivityCanvas(currentActivity, activities);
		} else {

			// Generic box: the header shows 'name (type)', followed by an optional documentation
			// line, then the children stacked vertically at x=10 with 10 px gaps.
			Canvas canvas = Canvas.createIfSupported();
			int verticalPosition = 30;
			// The width leaves 10 px on each side of the header text, and it grows to fit the
			// documentation line and each child plus 20 px.
			int width = 20 + (int) canvas.getContext2d()
					.measureText(currentActivity.getProcessActivityName() + " (" + currentActivity.getProcessActivityType()
							+ ")").getWidth();
			int height = 30;
			if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
				height += 20;
				verticalPosition += 20;
				width = Math.max(width, 20 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
			}
			List<ActivityCanvas> children = new ArrayList<ActivityCanvas>();
			if (currentActivity.getChildrenActivities() != null) {
				for (String childName : currentActivity.getChildrenActivities()) {
					ActivityCanvas childCanvas = drawCanvas(activities.get(childName), activities);
					children.add(childCanvas);
					// verticalPosition runs ahead as the bottom of the layout. Example with no
					// documentation and two children 40 and 20 px high: it goes 30 -> 80 -> 110,
					// so the box is 110 high, the children are drawn at y=30 and y=80, and 10 px
					// are left below the last one.
					verticalPosition += childCanvas.getHeight() + 10;
					width = Math.max(width, 20 + childCanvas.getWidth());
					height = verticalPosition;
				}
			}
			// The canvas is sized before filling so that getFillColor sees the final dimensions.
			canvas.setCoordinateSpaceHeight(height);
			canvas.setCoordinateSpaceWidth(width);
			canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

			canvas.getContext2d().fillRect(0, 0, width, height);
			canvas.getContext2d().strokeRect(0, 0, width, height);
			canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
			// The layout pass is over, so the position restarts at the first child row: 30, or 50
			// once the documentation line is drawn.
			verticalPosition = 30;

			// The header is drawn in italic by prefixing the current font, and the plain font is
			// put back for the documentation text.
			String font = canvas.getContext2d().getFont();
			canvas.getContext2d().setFont("italic " + font);
			canvas.getContext2d().fillText(
					currentActivity.getProcessActivityName() + " (" + currentActivity.getProcessActivityType() + ")", 10,
					20);
			canvas.getContext2d().setFont(font);

			if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
				canvas.getContext2d().fillText(currentActivity.getDocumentation(), 10, 40);
				verticalPosition += 20;
			}

			for (ActivityCanvas childCanvas : children) {
				canvas.getContext2d().drawImage(childCanvas.getCanvas().getCanvasElement(), 10, verticalPosition);
				// The offset is relative to this box; getPosition adds these offsets up along the
				// tree to reach root coordinates for the link arrows.
				childCanvas.setPosX(10);
				childCanvas.setPosY(verticalPosition);
				verticalPosition += childCanvas.getHeight() + 10;
			}

			// The children are passed so that getChildCanvas and getPosition can descend into this
			// box.
			return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, children);
		}
	}

	/**
	 * Draws a scope or the process itself. It has a main box holding its single body activity,
	 * plus a column to the right with one entry for each drawable sub-activity (handlers and
	 * events). Each entry is marked by a small icon on the main box's right border and an arrow to
	 * its drawn activity. The body is the first entry of the children list, so a scope needs at
	 * least one child. Sizing runs in one pass and drawing in a second pass over the same
	 * sub-activity list, so both passes assign the same vertical slots.
	 */
	private ActivityCanvas drawScopeCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {

		Canvas canvas = Canvas.createIfSupported();
		int width = 20 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();

		String childName = currentActivity.getChildrenActivities().get(0);
		ActivityCanvas childCanvas = drawCanvas(activities.get(childName), activities);
		width = Math.max(width, 20 + childCanvas.getWidth());
		// The body sits at y=30 (50 with documentation), with 10 px left below it. Example: a body
		// 100 px high gives a height of 140 and fills y 30..130.
		int height = childCanvas.getHeight() + 40;
		// Separate vertical cursor for the handler column, which starts at 10 independently of the
		// body's position.
		int verticalPosition = 10;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			verticalPosition += 20;
			width = Math.max(width, 20 + (int) (canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth()));
		}

		int subActivityWidth = 0;
		int subActivityHeight = 0;
		Map<String, ActivityCanvas> subActivities = new HashMap<String, ActivityCanvas>();
		if (currentActivity.getSubActivities() != null) {
			for (MProcessSubActivity subActivity : currentActivity.getSubActivities()) {
				MProcessActivity subActivityProcessActivity;
				if (!subActivity.getType().equals("COMPENSATION_HANDLER") && !subActivity.getType().equals("TERMINATION_HANDLER")
						&& !subActivity.getType().equals("FAULT_HANDLER")) {
					subActivityProcessActivity = activities.get(subActivity.getChildActivity());
				} else {
					MProcessActivity fctActivity = activities.get(subActivity.getChildActivity());
					if (!fctActivity.getProcessActivityName().startsWith("autoGenerated_")) {
						subActivityProcessActivity = activities.get(fctActivity.getChildrenActivities().get(0));
					} else {
						subActivityProcessActivity = null;
					}
				}
				if (subActivityProcessActivity != null) {
					ActivityCanvas subActivityCanvas = drawCanvas(subActivityProcessActivity, activities);
					// Keyed by the sub-activity's child id so that the drawing pass below can find
					// the box again.
					subActivities.put(subActivity.getChildActivity(), subActivityCanvas);
					verticalPosition += subActivityCanvas.getHeight() + 10;
					// The column is 30 px wider than its widest box to hold the connector arrow.
					// subActivityHeight ends up as 10 plus, for each box, its height plus 10.
					// Example: boxes 40 and 60 px high give 10+50+70 = 130.
					subActivityWidth = Math.max(subActivityWidth, 30 + subActivityCanvas.getWidth());
					subActivityHeight = verticalPosition;
				}
			}
		}

		// The main box and the handler column sit side by side, so the canvas takes the taller of
		// the two heights and the sum of the two widths.
		int totalHeight = Math.max(height, subActivityHeight);
		int totalWidth = width + subActivityWidth;
		canvas.setCoordinateSpaceHeight(totalHeight);
		canvas.setCoordinateSpaceWidth(totalWidth);

		// The gradient and the fill cover only the main box, which is width wide; the handler
		// column to its right is left unfilled.
		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas, width, totalHeight));
		canvas.getContext2d().fillRect(0, 0, width, totalHeight);

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 10, 20);
		canvas.getContext2d().setFont(font);

		verticalPosition = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			verticalPosition = 50;
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 10, 40);
		}
		canvas.getContext2d().drawImage(childCanvas.getCanvas().getCanvasElement(), 10, verticalPosition);
		childCanvas.setPosX(10);
		childCanvas.setPosY(verticalPosition);

		// The main box border is drawn 3 px thick; the handler icons reset the line width to 1.
		canvas.getContext2d().setLineWidth(3);

		canvas.getContext2d().strokeRect(0, 0, width, totalHeight);

		// Replays the slot positions of the sizing loop: start at 10 and advance by each drawn
		// box's height plus 10.
		verticalPosition = 10;
		if (currentActivity.getSubActivities() != null) {
			for (MProcessSubActivity subActivity : currentActivity.getSubActivities()) {
				ActivityCanvas subActivityCanvas = subActivities.get(subActivity.getChildActivity());
				if (subActivityCanvas != null) {

					canvas.getContext2d().setLineWidth(1);
					canvas.getContext2d().setFillStyle("#ffffff");
					canvas.getContext2d().setStrokeStyle("#000000");
					canvas.getContext2d().beginPath();
					// Each icon sits on a white disc of radius 10, centred on the right border at
					// x=width and 10 px below the top of its handler box.
					canvas.getContext2d().arc(width, verticalPosition + 10, 10, 0, 2 * Math.PI);
					canvas.getContext2d().fill();
					canvas.getContext2d().stroke();
					if (subActivity.getType().equals("COMPENSATION_HANDLER")) {
						// Two left-pointing triangles side by side across the border line.
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(width - 1, verticalPosition + 5);
						canvas.getContext2d().lineTo(width - 1, verticalPosition + 15);
						canvas.getContext2d().lineTo(width - 5, verticalPosition + 10);
						canvas.getContext2d().lineTo(width - 1, verticalPosition + 5);
						canvas.getContext2d().fill();
						canvas.getContext2d().stroke();

						canvas.getContext2d().moveTo(width + 5, verticalPosition + 5);
						canvas.getContext2d().lineTo(width + 5, verticalPosition + 15);
						canvas.getContext2d().lineTo(width + 1, verticalPosition + 10);
						canvas.getContext2d().lineTo(width + 5, verticalPosition + 5);
						canvas.getContext2d().fill();
						canvas.getContext2d().stroke();
					} else if (subActivity.getType().equals("FAULT_HANDLER")) {
						// A closed zigzag polygon within 5 px of the disc centre, filled white and
						// outlined black.
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(width - 5, verticalPosition + 15);
						canvas.getContext2d().lineTo(width - 2, verticalPosition + 6);
						canvas.getContext2d().lineTo(width + 2, verticalPosition + 12);
						canvas.getContext2d().lineTo(width + 5, verticalPosition + 5);
						canvas.getContext2d().lineTo(width + 2, verticalPosition + 14);
						canvas.getContext2d().lineTo(width - 2, verticalPosition + 8);
						canvas.getContext2d().lineTo(width - 5, verticalPosition + 15);
						canvas.getContext2d().fill();
						canvas.getContext2d().stroke();
					} else if (subActivity.getType().equals("TERMINATION_HANDLER")) {
						// Two diagonals, drawn as separate paths, form a cross.
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(width - 5, verticalPosition + 15);
						canvas.getContext2d().lineTo(width + 5, verticalPosition + 5);
						canvas.getContext2d().stroke();
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(width - 5, verticalPosition + 5);
						canvas.getContext2d().lineTo(width + 5, verticalPosition + 15);
						canvas.getContext2d().stroke();
					} else if (subActivity.getType().equals("ON_ALARM")) {
						// draw icon
						// 1. save current state
						canvas.getContext2d().save();
						// 2. resize + translate
						canvas.getContext2d().translate(width, verticalPosition + 10);
						// Scaling by 0.8 shrinks the radius-10 clock face to 8 px, so it fits
						// inside the radius-10 disc drawn above.
						canvas.getContext2d().scale(0.8, 0.8);

						// 3. draw circle
						canvas.getContext2d().save();
						canvas.getContext2d().beginPath();
						canvas.getContext2d().arc(0, 0, 10, 0, 2 * Math.PI, true);
						canvas.getContext2d().closePath();
						canvas.getContext2d().stroke();

						// 4. draw clock symbols
						for (int i = 0; i < 12; i++) {
							canvas.getContext2d().beginPath();
							canvas.getContext2d().moveTo(10, 0);
							canvas.getContext2d().lineTo(8, 0);
							canvas.getContext2d().closePath();
							canvas.getContext2d().stroke();
							// Twelve turns of PI/6 add up to a full turn, so after the ticks the
							// axes are back where they started for the hands.
							canvas.getContext2d().rotate(Math.PI / 6);
						}

						// 5. draw aiguilles
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(0, 0);
						canvas.getContext2d().lineTo(4, 0);
						canvas.getContext2d().closePath();
						canvas.getContext2d().stroke();
						// The second hand, of length 8, is turned by -5*PI/9 from the first hand,
						// which lies along the x axis with length 4.
						canvas.getContext2d().rotate(-5 * Math.PI / 9);
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(0, 0);
						canvas.getContext2d().lineTo(8, 0);
						canvas.getContext2d().closePath();
						canvas.getContext2d().stroke();

						// 6. restorte state
						canvas.getContext2d().restore();
						// This second restore pops the save taken before the translate and scale,
						// so the arrow below is drawn in unscaled coordinates.
						canvas.getContext2d().restore();

					} else if (subActivity.getType().equals("ON_EVENT")) {
						// draw icon
						// 1. save current state
						canvas.getContext2d().save();
						// 2. translate
						canvas.getContext2d().translate(width, verticalPosition + 10);

						// 3. draw envelop
						canvas.getContext2d().strokeRect(-7, -4, 14, 8);
						// Envelope: a 14x8 outline centred on the disc, with a V from its top
						// corners down to the centre.
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(-7, -4);
						canvas.getContext2d().lineTo(0, 0);
						canvas.getContext2d().lineTo(7, -4);
						canvas.getContext2d().stroke();

						// 4. restore state
						canvas.getContext2d().restore();

					}
					// The styles are reset because the icon branches change stroke, fill and
					// width. The arrow then runs from the disc's right edge at width+10 to the
					// handler box at width+30.
					canvas.getContext2d().setLineWidth(1);
					canvas.getContext2d().setFillStyle("#000000");
					canvas.getContext2d().setStrokeStyle("#000000");
					drawArrow(canvas, width + 10, verticalPosition + 10, 30 + width, verticalPosition + 10);

					// The handler box is placed 30 px to the right of the main box and its offset
					// is recorded, though it is not among the children returned below.
					canvas.getContext2d().drawImage(subActivityCanvas.getCanvas().getCanvasElement(), 30 + width, verticalPosition);
					subActivityCanvas.setPosX(30 + width);
					subActivityCanvas.setPosY(verticalPosition);
					verticalPosition += subActivityCanvas.getHeight() + 10;
				}
			}
		}
		// Only the body is passed as a child, so getChildCanvas and getPosition reach the body's
		// subtree but not the handler boxes.
		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, totalHeight, totalWidth, Collections.singleton(childCanvas));
	}

	/**
	 * Leaf box for THROW and RETHROW: a zigzag glyph within x and y 10..20 on the left, the name
	 * at x=30, and the optional documentation below it.
	 */
	private ActivityCanvas drawThrowCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		// The width is 40 plus the text width: 30 for the glyph column and a 10 px right margin.
		// Example: a 100 px name gives a 140 px box; with documentation, the longer of the two
		// texts decides.
		int width = 40 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		// 30 px for one line, or 50 with documentation, whose text baseline is at y=40.
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 40 + (int) (canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth()));
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);
		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		// draw bomb
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(10, 20);
		canvas.getContext2d().lineTo(13, 11);
		canvas.getContext2d().lineTo(17, 17);
		canvas.getContext2d().lineTo(20, 10);
		canvas.getContext2d().lineTo(17, 19);
		canvas.getContext2d().lineTo(13, 13);
		canvas.getContext2d().lineTo(10, 20);
		canvas.getContext2d().fill();
		canvas.getContext2d().stroke();

		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 30, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 30, 40);
		}

		// Leaf boxes pass no children, so link lookups stop at them.
		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);
	}

	/**
	 * Leaf box for ASSIGN: a 20x10 outline with three horizontal strokes at y=12, 15 and 18, then
	 * the name at x=40. The width is 50 plus the text width, which is the 40 px text offset plus a
	 * 10 px margin.
	 */
	private ActivityCanvas drawAssignCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) (canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth()));
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setLineWidth(1);

		// draw rectangle
		canvas.getContext2d().strokeRect(10, 10, 20, 10);
		// draw inscription
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(14, 12);
		canvas.getContext2d().lineTo(26, 12);
		canvas.getContext2d().moveTo(14, 15);
		canvas.getContext2d().lineTo(26, 15);
		canvas.getContext2d().moveTo(14, 18);
		canvas.getContext2d().lineTo(26, 18);
		canvas.getContext2d().stroke();

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);

		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);

	}

	/**
	 * Leaf box for WAIT with a clock-face icon. The text is written before the icon because after
	 * the translate below every coordinate would be shifted by (20,15).
	 */
	private ActivityCanvas drawWaitCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) (canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth()));
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 0));
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);

		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		// Moves the origin to the icon centre; a radius-10 face there spans x 10..30 and y 5..25,
		// inside the 30 px header row.
		canvas.getContext2d().translate(20, 15);

		// draw clock

		canvas.getContext2d().save();

		// draw circle

		canvas.getContext2d().beginPath();
		canvas.getContext2d().arc(0, 0, 10, 0, 2 * Math.PI, true);
		canvas.getContext2d().closePath();
		canvas.getContext2d().stroke();

		// draw clock symbols
		for (int i = 0; i < 12; i++) {
			canvas.getContext2d().beginPath();
			canvas.getContext2d().moveTo(10, 0);
			canvas.getContext2d().lineTo(8, 0);
			canvas.getContext2d().closePath();
			canvas.getContext2d().stroke();
			canvas.getContext2d().rotate(Math.PI / 6);
		}

		// draw aiguilles

		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(4, 0);
		canvas.getContext2d().closePath();
		canvas.getContext2d().stroke();

		canvas.getContext2d().rotate(-5 * Math.PI / 9);

		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(8, 0);
		canvas.getContext2d().closePath();
		canvas.getContext2d().stroke();

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);
	}

	/**
	 * Leaf box for INVOKE: the name at x=40 and an icon of two small gears on the left.
	 */
	private ActivityCanvas drawInvokeCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 0));
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);

		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		// draw gears

		canvas.getContext2d().setFillStyle(CssColor.make("#000000"));
		canvas.getContext2d().setStrokeStyle(CssColor.make("#000000"));

		// Gear coordinates are in units doubled by the scale, with (10,10) as the origin. The
		// first gear is centred on pixel (10,10) and, after translate(4,4), the second on (18,18).
		// Each gear is a disc of 3 px radius with eight teeth running from 4 to 6 px.
		canvas.getContext2d().translate(10, 10);
		canvas.getContext2d().scale(2, 2);
		canvas.getContext2d().setFillStyle(CssColor.make("#000000"));
		canvas.getContext2d().setStrokeStyle(CssColor.make("#000000"));
		canvas.getContext2d().setLineWidth(1);
		// This is the only save before the loop, so the restore after the first pass returns to
		// the scaled origin.
		canvas.getContext2d().save();
		// The second pass draws the same two gears again over the black ones, in grey with a 0.5
		// line width, as set after the restore.
		for (int k = 0; k < 2; k++) {
			// Draw 2 gears with the current context state
			for (int j = 0; j < 2; j++) {
				// Draw inner circle
				canvas.getContext2d().beginPath();
				canvas.getContext2d().arc(0, 0, 1.5, 0, 2 * Math.PI, true);
				canvas.getContext2d().closePath();
				canvas.getContext2d().fill();
				// The outline of the disc is drawn 1.5 times thicker, then the previous width is
				// put back so that the teeth use it.
				double lw = canvas.getContext2d().getLineWidth();
				canvas.getContext2d().setLineWidth(1.5 * lw);
				canvas.getContext2d().stroke();
				canvas.getContext2d().setLineWidth(lw);

				// Draw bullets
				for (int i = 0; i < 8; i++) {
					canvas.getContext2d().beginPath();
					canvas.getContext2d().moveTo(3, 0);
					canvas.getContext2d().lineTo(2, 0);
					canvas.getContext2d().closePath();
					canvas.getContext2d().stroke();
					canvas.getContext2d().rotate(Math.PI / 4); // PI/4 =
																// 2*PI/8
				}

				// Moves the origin down and right by 4 scaled units for the second gear; the eight
				// turns of PI/4 above have already brought the rotation back to zero.
				canvas.getContext2d().translate(4, 4);
			}
			// Restore initial state
			canvas.getContext2d().restore();
			canvas.getContext2d().setFillStyle(CssColor.make("#cccccc"));
			canvas.getContext2d().setStrokeStyle(CssColor.make("#cccccc"));
			canvas.getContext2d().setLineWidth(0.5);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);
	}

	/**
	 * Leaf box for REPLY: a filled black 20x10 rectangle with a white V from its top corners to
	 * its centre (20,15), then the name at x=40.
	 */
	private ActivityCanvas drawReplyCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		// draw envelop
		canvas.getContext2d().fillRect(10, 10, 20, 10);
		canvas.getContext2d().setStrokeStyle(CssColor.make(255, 255, 255));
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(10, 10);
		canvas.getContext2d().lineTo(20, 15);
		canvas.getContext2d().lineTo(30, 10);
		canvas.getContext2d().stroke();
		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 0));

		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);

	}

	/**
	 * Leaf box for peopleActivity: a figure made of a radius-5 head at (15,10) and a shoulder
	 * curve from (7,25) to (23,25). It is drawn in the context's stroke style before that style is
	 * set to black for the text.
	 */
	private ActivityCanvas drawPeopleActivityCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		// draw icon

		canvas.getContext2d().beginPath();
		canvas.getContext2d().arc(15, 10, 5, 0, Math.PI * 2, true);
		canvas.getContext2d().closePath();
		canvas.getContext2d().stroke();

		canvas.getContext2d().moveTo(7, 25);
		canvas.getContext2d().quadraticCurveTo(15, 4, 23, 25);
		canvas.getContext2d().stroke();

		// draw inscription

		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 0));
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);

		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);

	}

	/**
	 * Lays out flow children in rows by link depth from getFlowLevel, with the lowest on top and each
	 * row centred. Within a row the order follows HashMap iteration, not the children list.
	 */
	private ActivityCanvas drawFlowCanvas(final MProcessActivity currentActivity, final Map<String, MProcessActivity> activities) {
		int horizontalPosition;
		int verticalPosition;
		Canvas canvas = Canvas.createIfSupported();
		horizontalPosition = 10;
		int width = 20 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		// Maps each link name to the id of the activity that lists it as a source. It is built
		// over every activity of the process, so links that leave this flow still resolve. A link
		// listed by two sources keeps the last one put.
		Map<String, String> linkSourceActivities = new HashMap<String, String>();
		// activitiesLevel memoises getFlowLevel per activity id for this flow. levelWidth and
		// levelHeight hold, for each level, the running row width and the tallest box.
		Map<String, Integer> activitiesLevel = new HashMap<String, Integer>();
		Map<Integer, Integer> levelWidth = new HashMap<Integer, Integer>();
		Map<Integer, Integer> levelHeight = new HashMap<Integer, Integer>();
		for (MProcessActivity a : activities.values()) {
			for (String s : a.getSourceLinks()) {
				linkSourceActivities.put(s, a.getProcessActivityId());
			}
		}
		Map<String, ActivityCanvas> children = new HashMap<String, ActivityCanvas>();
		if (currentActivity.getChildrenActivities() != null) {
			for (String childName : currentActivity.getChildrenActivities()) {
				MProcessActivity child = activities.get(childName);
				ActivityCanvas childCanvas = drawCanvas(child, activities);
				children.put(childName, childCanvas);
				int level = getFlowLevel(linkSourceActivities, activitiesLevel, child, activities);
				if (!levelWidth.containsKey(level)) {
					// A new row starts with a 10 px left margin, and each box then adds its width
					// plus a 10 px gap. Example: boxes 100 and 80 px wide on level 0 give
					// 10+110+90 = 210.
					levelWidth.put(level, 10);
					levelHeight.put(level, 0);
				}
				levelWidth.put(level, levelWidth.get(level) + childCanvas.getWidth() + 10);
				levelHeight.put(level, Math.max(levelHeight.get(level), childCanvas.getHeight()));
			}
		}

		// The widest row decides the width. TreeSet.last needs at least one level, which only
		// exists when the flow has a child.
		int maxWidth = new TreeSet<Integer>(levelWidth.values()).last();
		width = Math.max(width, maxWidth);
		// The header takes 40 px and each row its tallest box plus 20. Example with rows 30 and 50
		// px high: 40+50+70 = 160. Drawn from y=30, the rows sit at y=30 and y=80, and the second
		// ends at 130, 30 px above the bottom.
		int maxHeight = 40;

		for (int h : levelHeight.values()) {
			maxHeight += h + 20;
		}
		height = Math.max(height, maxHeight);
		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));
		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 200, 0));
		canvas.getContext2d().setLineWidth(3);

		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 10, 20);
		canvas.getContext2d().setFont(font);
		verticalPosition = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, verticalPosition + 10);
			verticalPosition += 20;
		}

		// TreeSet sorts the levels of this flow's children ascending, so the lowest is placed
		// first, at the top.
		for (int level : new TreeSet<Integer>(levelWidth.keySet())) {
			// The row is centred. Example: in a 300 px box, a 210 px row starts at 10 + 45 = 55;
			// its boxes of 100 and 80 px then span 55..245, leaving 55 px on each side.
			horizontalPosition = 10 + (width - levelWidth.get(level)) / 2;
			for (Map.Entry<String, ActivityCanvas> childCanvas : children.entrySet()) {
				// A child whose level differs from the current row is skipped here and placed in
				// its own row; since each child has exactly one level, each is placed once.
				if (level == activitiesLevel.get(childCanvas.getKey())) {
					canvas.getContext2d().drawImage(childCanvas.getValue().getCanvas().getCanvasElement(), horizontalPosition,
							verticalPosition);
					childCanvas.getValue().setPosX(horizontalPosition);
					childCanvas.getValue().setPosY(verticalPosition);
					horizontalPosition += childCanvas.getValue().getWidth() + 10;
				}
			}
			// The next row starts below this row's tallest box plus 20 px.
			verticalPosition += levelHeight.get(level) + 20;
		}
		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, children.values());
	}

	/**
	 * Draws one arrow for each target link of every activity in the process, after the whole tree
	 * is laid out, onto the root's offscreen canvas. Both ends are looked up in the box tree by
	 * activity id and converted to root coordinates with getPosition.
	 */
	private void drawFlowLinks(ActivityCanvas processCanvas) {
		// The line width goes back to 1 for the arrows, since the root's context keeps whatever
		// width its own drawing left.
		processCanvas.getCanvas().getContext2d().setLineWidth(1);

		// create map of source links
		Map<String, String> linkSourceActivities = new HashMap<String, String>();
		for (MProcessActivity a : activities.values()) {
			for (String s : a.getSourceLinks()) {
				linkSourceActivities.put(s, a.getProcessActivityId());
			}
		}
		for (MProcessActivity a : activities.values()) {
			for (String l : a.getTargetLinks()) {
				// The source box comes from the link-name map, and the target is the activity that
				// holds the link. Both must be reachable through the children passed to
				// ActivityCanvas.
				ActivityCanvas sourceCanvas = getChildCanvas(processCanvas, linkSourceActivities.get(l));
				ActivityCanvas targetCanvas = getChildCanvas(processCanvas, a.getProcessActivityId());
				int[] source = getPosition(processCanvas, sourceCanvas.getActivityId());
				int[] target = getPosition(processCanvas, targetCanvas.getActivityId());

				// The arrow runs from the bottom centre of the source box to the top centre of the
				// target box, at their positions on the root canvas.
				drawArrow(processCanvas.getCanvas(), source[0] + sourceCanvas.getWidth() / 2, source[1]
						+ sourceCanvas.getHeight(), target[0] + targetCanvas.getWidth() / 2, target[1]);

			}
		}

	}

	/**
	 * The position on the root canvas of the box found as getChildCanvas finds it: posX/posY are
	 * offsets within each box's direct parent canvas, so they are added up from parent down.
	 */
	private int[] getPosition(ActivityCanvas parent, String activityId) {
		if (parent.getActivityId().equals(activityId)) {
			return new int[] { parent.getPosX(), parent.getPosY() };
		}
		for (ActivityCanvas child : parent.getChildren()) {
			int[] res = getPosition(child, activityId);
			if (res != null) {
				// Example: a box at (5,30) inside a sequence at (10,30) inside the root yields
				// (15,60), plus the root's own posX and posY.
				return new int[] { parent.getPosX() + res[0], parent.getPosY() + res[1] };
			}
		}
		// null tells the caller that this subtree does not hold the id.
		return null;
	}

	/**
	 * Depth-first search of the box tree that checks each box before its children and returns the
	 * first box whose activity id matches, or null when none does.
	 */
	private ActivityCanvas getChildCanvas(ActivityCanvas parent, String activityId) {
		if (parent.getActivityId().equals(activityId)) {
			return parent;
		}
		for (ActivityCanvas child : parent.getChildren()) {
			ActivityCanvas res = getChildCanvas(child, activityId);
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * Gives the row index of an activity inside a flow. It is one more than the deepest level
	 * among the sources of its incoming links, and at least the level of any of its own children,
	 * so a nested activity that is a link target pushes its container down too. Results are stored
	 * in activitiesLevel, so each activity is computed once per flow drawing. Example: A has no
	 * incoming links, so level 0; B is the target of a link from A, so level 1; a sequence holding
	 * B also gets level 1.
	 */
	private int getFlowLevel(Map<String, String> linkSourceActivities, Map<String, Integer> activitiesLevel,
			MProcessActivity child, final Map<String, MProcessActivity> activities) {
		if (!activitiesLevel.containsKey(child.getProcessActivityId())) {
			int level = 0;
			for (String t : child.getTargetLinks()) {
				level = Math.max(level, getFlowLevel(linkSourceActivities, activitiesLevel, activities.get(linkSourceActivities.get(t)), activities) + 1);
			}
			if (child.getChildrenActivities() != null) {
				for (String childName : child.getChildrenActivities()) {
					level = Math.max(level, getFlowLevel(linkSourceActivities, activitiesLevel, activities.get(childName), activities));
				}
			}
			activitiesLevel.put(child.getProcessActivityId(), level);
		}
		return activitiesLevel.get(child.getProcessActivityId());
	}

	/**
	 * Stacks the children top to bottom, centred, with 30 px downward arrows between consecutive
	 * ones. Example with no documentation and children 30 and 50 px high: the sizing loop runs 30
	 * -> 90 -> 170 and the height is 150. Drawing puts the first child at y=30, an arrow at 60..90
	 * and the second child at 90, ending at 140 with 10 px to spare.
	 */
	private ActivityCanvas drawSequenceCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {

		Canvas canvas = Canvas.createIfSupported();
		int verticalPosition = 30;
		int width = 20 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			verticalPosition += 20;
		}
		List<ActivityCanvas> children = new ArrayList<ActivityCanvas>();
		if (currentActivity.getChildrenActivities() != null) {
			for (String childName : currentActivity.getChildrenActivities()) {
				ActivityCanvas childCanvas = drawCanvas(activities.get(childName), activities);
				children.add(childCanvas);
				verticalPosition += childCanvas.getHeight() + 30;
				width = Math.max(width, 20 + childCanvas.getWidth());
				// Subtracting 20 turns the running cursor, which counts a 30 px gap after every
				// child, into a height with only 10 px after the last child.
				height = verticalPosition - 20;
			}
		}
		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));
		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);
		// This blue fill and stroke colour the header texts and the connecting arrows.
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 200));
		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 200));
		canvas.getContext2d().setLineWidth(1);
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 10, 20);
		canvas.getContext2d().setFont(font);
		verticalPosition = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 10, 40);
			verticalPosition += 20;
		}
		int index = 0;
		for (ActivityCanvas childCanvas : children) {
			// Each child is centred horizontally at (width - child width)/2, using integer
			// division.
			canvas.getContext2d().drawImage(childCanvas.getCanvas().getCanvasElement(), (width - childCanvas.getWidth()) / 2,
					verticalPosition);
			childCanvas.setPosX((width - childCanvas.getWidth()) / 2);
			childCanvas.setPosY(verticalPosition);
			index++;
			verticalPosition += childCanvas.getHeight();

			// An arrow follows every child except the last, running from its bottom to the next
			// child's top along the box's centre line.
			if (index < children.size()) {
				drawArrow(canvas, width / 2, verticalPosition, width / 2, verticalPosition + 30);
				verticalPosition += 30;
			}

		}
		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, children);

	}

	/**
	 * Draws the loop body centred at y=50, with an arrow into it from y=30. A loop-back path runs
	 * from the body's bottom down, right to x=width-10, up to y=30, and back to the centre line.
	 */
	private ActivityCanvas drawWhileCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();
		int width = 20 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();

		String childName = currentActivity.getChildrenActivities().get(0);
		ActivityCanvas childCanvas = drawCanvas(activities.get(childName), activities);
		// The 30 px of slack leaves 15 px on each side of the centred body, so the return line at
		// width-10 runs 5 px to the right of it. Example: a 100 px body gives a width of 130, the
		// body at x 15..115 and the return line at 120.
		width = Math.max(width, 30 + childCanvas.getWidth());
		// The height is the 50 px above the body plus 20 below it. Example: a 60 px body gives
		// 130, and the path drops to 120, 10 px above the bottom.
		int height = 70 + childCanvas.getHeight();
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 20 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));
		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 200));
		canvas.getContext2d().setStrokeStyle(CssColor.make(0, 0, 200));
		canvas.getContext2d().setLineWidth(1);

		// The name is written in the blue just set and in the plain font.
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 10, 20);
		canvas.getContext2d().drawImage(childCanvas.getCanvas().getCanvasElement(), (width - childCanvas.getWidth()) / 2, 50);
		childCanvas.setPosX((width - childCanvas.getWidth()) / 2);
		childCanvas.setPosY(50);
		drawArrow(canvas, width / 2, 30, width / 2, 50);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(width / 2, 50 + childCanvas.getHeight());
		canvas.getContext2d().lineTo(width / 2, height - 10);
		canvas.getContext2d().lineTo(width - 10, height - 10);
		canvas.getContext2d().lineTo(width - 10, 30);
		canvas.getContext2d().lineTo(width / 2, 30);
		canvas.getContext2d().lineTo(width / 2, 40);
		canvas.getContext2d().stroke();
		canvas.getContext2d().closePath();

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, Collections.singleton(childCanvas));
	}

	/**
	 * Draws each branch side by side between a top diamond and a bottom diamond, with green arrows
	 * from the top diamond to every branch and from every branch to the bottom one.
	 */
	private ActivityCanvas drawIfCanvas(final MProcessActivity currentActivity, final Map<String, MProcessActivity> activities) {
		int horizontalPosition;
		int verticalPosition;
		Canvas canvas = Canvas.createIfSupported();
		horizontalPosition = 10;
		// The name is written starting at width/2+20, so the width holds twice the text width.
		// Example: a 50 px text gives a width of 140, and the name occupies x 90..140.
		int width = 40 + 2 * (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 100;
		// Sizing reserves y=100 (120 with documentation) for the branches, but they are drawn from
		// y=50 (70), which leaves 50 px below the tallest branch. The closing arrows end at
		// height-20, where the lower diamond starts. Example: a 40 px branch gives a height of
		// 140, is drawn at y 50..90, and its arrow runs 90..120.
		verticalPosition = 100;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			verticalPosition += 20;
			width = Math.max(width, 40 + 2 * (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		Map<String, ActivityCanvas> children = new HashMap<String, ActivityCanvas>();
		if (currentActivity.getChildrenActivities() != null) {
			for (String childName : currentActivity.getChildrenActivities()) {
				MProcessActivity child = activities.get(childName);
				ActivityCanvas childCanvas = drawCanvas(child, activities);
				children.put(childName, childCanvas);
				// Each branch adds its width plus 10 after a 10 px left margin, and the box widens
				// when the branches outgrow the header.
				horizontalPosition += childCanvas.getWidth() + 10;
				width = Math.max(width, horizontalPosition);
				height = Math.max(height, verticalPosition + childCanvas.getHeight());
			}
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));
		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));

		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);

		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), width / 2 + 20, 20);
		canvas.getContext2d().setFont(font);
		verticalPosition = 50;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), width / 2 + 20, 40);
			verticalPosition += 20;
		}

		canvas.getContext2d().setStrokeStyle(CssColor.make("#00c800"));
		canvas.getContext2d().setFillStyle(CssColor.make("#00c800"));
		horizontalPosition = 10;
		// Branches are placed in the HashMap iteration order of their names, not in the order of
		// the children list.
		for (Map.Entry<String, ActivityCanvas> childCanvas : children.entrySet()) {
			// The opening arrow starts at verticalPosition-30, which is y=20 without
			// documentation, the lower tip of the upper diamond.
			drawArrow(canvas, width / 2, verticalPosition - 30, horizontalPosition + childCanvas.getValue().getWidth() / 2,
					verticalPosition);
			canvas.getContext2d().drawImage(childCanvas.getValue().getCanvas().getCanvasElement(), horizontalPosition,
					verticalPosition);
			childCanvas.getValue().setPosX(horizontalPosition);
			childCanvas.getValue().setPosY(verticalPosition);
			drawArrow(canvas, horizontalPosition + childCanvas.getValue().getWidth() / 2, verticalPosition
					+ childCanvas.getValue().getHeight(), width / 2, height - 20);
			horizontalPosition += childCanvas.getValue().getWidth() + 10;
		}

		// draw square cap
		double squareLength = 20 / Math.sqrt(2);

		// squareLength is 20/sqrt(2), so the square turned by 45 degrees is 20 px tall. Anchored
		// by a corner, the upper diamond spans y 0..20 and the lower one height-20..height.
		CanvasGradient g = canvas.getContext2d().createLinearGradient(0, 0, squareLength, 0);
		g.addColorStop(0, "#00c800");
		g.addColorStop(1, "#ffffff");
		canvas.getContext2d().setFillStyle(g);

		// upper cap
		canvas.getContext2d().save();
		canvas.getContext2d().translate(width / 2, 0);
		canvas.getContext2d().rotate(Math.PI / 4);
		canvas.getContext2d().strokeRect(0, 0, squareLength, squareLength);
		// The outline is stroked before the fill, so the fill covers the inner half of the line.
		canvas.getContext2d().fillRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().restore();

		// lower cap
		canvas.getContext2d().save();
		canvas.getContext2d().translate(width / 2, height - 20);
		canvas.getContext2d().rotate(Math.PI / 4);
		canvas.getContext2d().strokeRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().fillRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().restore();

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, children.values());

	}

	/**
	 * Like the if box, except that its branches come from the sub-activity list in list order,
	 * each branch has an event icon and a short arrow above it, and the upper diamond carries a
	 * pick symbol.
	 */
	private ActivityCanvas drawPickCanvas(final MProcessActivity currentActivity, final Map<String, MProcessActivity> activities) {
		int horizontalPosition;
		int verticalPosition;
		Canvas canvas = Canvas.createIfSupported();
		horizontalPosition = 10;
		int width = 40 + 2 * (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 100;
		// Sizing reserves y=140 for the branch top, but drawing uses y=50 for the icon, 90 for the
		// branch, and 30 px below it for the closing arrow. Example: a 40 px branch gives a height
		// of 180, with the icon disc at y 50..70, an arrow at 70..90, the branch at 90..130 and
		// the closing arrow down to 160.
		verticalPosition = 140;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			verticalPosition += 20;
			width = Math.max(width, 40 + 2 * (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		Map<String, ActivityCanvas> children = new HashMap<String, ActivityCanvas>();
		if (currentActivity.getSubActivities() != null) {
			for (MProcessSubActivity subActivity : currentActivity.getSubActivities()) {
				String childName = subActivity.getChildActivity();
				MProcessActivity child = activities.get(childName);
				ActivityCanvas childCanvas = drawCanvas(child, activities);
				children.put(childName, childCanvas);
				horizontalPosition += childCanvas.getWidth() + 10;
				width = Math.max(width, horizontalPosition);
				height = Math.max(height, verticalPosition + childCanvas.getHeight());
			}
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));
		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);
		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));

		verticalPosition = 50;
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), width / 2 + 20, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			verticalPosition += 20;
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), width / 2 + 20, 40);
		}

		canvas.getContext2d().setStrokeStyle(CssColor.make("#00c800"));
		canvas.getContext2d().setFillStyle(CssColor.make("#00c800"));
		horizontalPosition = 10;
		if (currentActivity.getSubActivities() != null) {
			for (MProcessSubActivity subActivity : currentActivity.getSubActivities()) {
				// The box drawn for this sub-activity in the sizing loop, found by the same
				// child-id key.
				ActivityCanvas childCanvas = children.get(subActivity.getChildActivity());
				drawArrow(canvas, width / 2, verticalPosition - 30, horizontalPosition + childCanvas.getWidth() / 2,
						verticalPosition);

				canvas.getContext2d().setStrokeStyle(CssColor.make("#000000"));
				// The icon fill is a 20x20 gradient coloured by the branch activity's own instance
				// state.
				canvas.getContext2d().setFillStyle(getFillColor(subActivity.getChildActivity(), canvas, 20, 20));
				if (subActivity.getType().equals("ON_ALARM")) {
					// draw icon
					// 1. save current state
					canvas.getContext2d().save();
					// 2. translate

					canvas.getContext2d().translate(horizontalPosition + childCanvas.getWidth() / 2, verticalPosition + 10);

					// 3. draw circle
					canvas.getContext2d().beginPath();
					// A filled disc goes behind the icon, and the clock is then drawn at 80%
					// inside it, as in the scope handler icons.
					canvas.getContext2d().arc(0, 0, 10, 0, 2 * Math.PI, true);
					canvas.getContext2d().closePath();
					canvas.getContext2d().fill();
					canvas.getContext2d().stroke();

					// 4. resize
					canvas.getContext2d().scale(0.8, 0.8);

					// 5. draw circle
					canvas.getContext2d().save();
					canvas.getContext2d().beginPath();
					canvas.getContext2d().arc(0, 0, 10, 0, 2 * Math.PI, true);
					canvas.getContext2d().closePath();
					canvas.getContext2d().stroke();

					// 6. draw clock symbols
					for (int i = 0; i < 12; i++) {
						canvas.getContext2d().beginPath();
						canvas.getContext2d().moveTo(10, 0);
						canvas.getContext2d().lineTo(8, 0);
						canvas.getContext2d().closePath();
						canvas.getContext2d().stroke();
						canvas.getContext2d().rotate(Math.PI / 6);
					}

					// 7. draw aiguilles
					canvas.getContext2d().beginPath();
					canvas.getContext2d().moveTo(0, 0);
					canvas.getContext2d().lineTo(4, 0);
					canvas.getContext2d().closePath();
					canvas.getContext2d().stroke();
					canvas.getContext2d().rotate(-5 * Math.PI / 9);
					canvas.getContext2d().beginPath();
					canvas.getContext2d().moveTo(0, 0);
					canvas.getContext2d().lineTo(8, 0);
					canvas.getContext2d().closePath();
					canvas.getContext2d().stroke();

					// 8. restore
					canvas.getContext2d().restore();
					canvas.getContext2d().restore();

				} else if (subActivity.getType().equals("ON_MESSAGE")) {
					// draw icon
					// 1. save current state
					canvas.getContext2d().save();
					// 2. translate

					canvas.getContext2d().translate(horizontalPosition + childCanvas.getWidth() / 2, verticalPosition + 10);

					// 3. draw circle
					canvas.getContext2d().beginPath();
					canvas.getContext2d().arc(0, 0, 10, 0, 2 * Math.PI, true);
					canvas.getContext2d().closePath();
					canvas.getContext2d().fill();
					canvas.getContext2d().stroke();

					// 4. draw envelop
					canvas.getContext2d().strokeRect(-7, -4, 14, 8);
					canvas.getContext2d().beginPath();
					canvas.getContext2d().moveTo(-7, -4);
					canvas.getContext2d().lineTo(0, 0);
					canvas.getContext2d().lineTo(7, -4);
					canvas.getContext2d().stroke();

					// 6. restore
					canvas.getContext2d().restore();

				}

				canvas.getContext2d().setStrokeStyle(CssColor.make("#000000"));
				canvas.getContext2d().setFillStyle(CssColor.make("#000000"));
				// A short arrow runs from the bottom of the icon disc at verticalPosition+20 to
				// the branch top at +40.
				drawArrow(canvas, horizontalPosition + childCanvas.getWidth() / 2, verticalPosition + 20,
						horizontalPosition + childCanvas.getWidth() / 2, verticalPosition + 40);
				// The branch is placed at verticalPosition + 40, where the short arrow under the
				// icon ends.
				canvas.getContext2d().drawImage(childCanvas.getCanvas().getCanvasElement(), horizontalPosition, verticalPosition + 40);
				childCanvas.setPosX(horizontalPosition);
				childCanvas.setPosY(verticalPosition + 40);
				canvas.getContext2d().setStrokeStyle(CssColor.make("#00c800"));
				canvas.getContext2d().setFillStyle(CssColor.make("#00c800"));
				// The closing arrow is green and runs from the branch bottom to the lower diamond
				// at height-20.
				drawArrow(canvas, horizontalPosition + childCanvas.getWidth() / 2, verticalPosition + 40
						+ childCanvas.getHeight(), width / 2, height - 20);
				horizontalPosition += childCanvas.getWidth() + 10;
			}
		}

		// draw square cap
		double squareLength = 20 / Math.sqrt(2);

		CanvasGradient g = canvas.getContext2d().createLinearGradient(0, 0, squareLength, 0);
		g.addColorStop(0, "#00c800");
		g.addColorStop(1, "#ffffff");
		canvas.getContext2d().setFillStyle(g);
		// The upper diamond and the pick symbol are outlined in black.
		canvas.getContext2d().setStrokeStyle(CssColor.make("#000000"));
		// upper cap
		canvas.getContext2d().save();
		canvas.getContext2d().translate(width / 2, 0);
		canvas.getContext2d().rotate(Math.PI / 4);
		canvas.getContext2d().strokeRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().fillRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().beginPath();
		// The path is emptied here, so the stroke after the arc below draws only the circle.
		canvas.getContext2d().restore();

		// pick symbol in the upper cap
		canvas.getContext2d().save();
		// The symbol is centred at (width/2, 10), the middle of the upper diamond, with a circle
		// of radius 0.4*squareLength, about 5.7 px.
		canvas.getContext2d().translate(width / 2, 10);
		canvas.getContext2d().arc(0, 0, 0.4 * squareLength, 0, 2 * Math.PI);
		canvas.getContext2d().stroke();
		// five rays around the circle
		canvas.getContext2d().save();
		// Each of the five rays is drawn inside its own save/restore. It turns by k*2PI/5 around
		// the circle centre, steps 6 px out from the centre, turns a further 3PI/10, then strokes
		// along the new y axis. Only the first ray applies the extra scale.
		canvas.getContext2d().rotate(0.0);
		canvas.getContext2d().translate(0, -6.0);
		canvas.getContext2d().scale(0.6 / Math.sqrt(2), 0.6 / Math.sqrt(2));
		canvas.getContext2d().rotate(3 * Math.PI / 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(0, 7.05342302748);
		canvas.getContext2d().stroke();
		canvas.getContext2d().restore();

		canvas.getContext2d().save();
		canvas.getContext2d().rotate(2 * Math.PI / 5);
		canvas.getContext2d().translate(0, -6.0);
		canvas.getContext2d().rotate(3 * Math.PI / 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(0, 7.05342302748);
		canvas.getContext2d().stroke();
		canvas.getContext2d().restore();

		canvas.getContext2d().save();
		canvas.getContext2d().rotate(4 * Math.PI / 5);
		canvas.getContext2d().translate(0, -6.0);
		canvas.getContext2d().rotate(3 * Math.PI / 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(0, 7.05342302748);
		canvas.getContext2d().stroke();
		canvas.getContext2d().restore();

		canvas.getContext2d().save();
		canvas.getContext2d().rotate(6 * Math.PI / 5);
		canvas.getContext2d().translate(0, -6.0);
		canvas.getContext2d().rotate(3 * Math.PI / 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(0, 7.05342302748);
		canvas.getContext2d().stroke();
		canvas.getContext2d().restore();

		canvas.getContext2d().save();
		canvas.getContext2d().rotate(8 * Math.PI / 5);
		canvas.getContext2d().translate(0, -6.0);
		canvas.getContext2d().rotate(3 * Math.PI / 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(0, 0);
		canvas.getContext2d().lineTo(0, 7.05342302748);
		canvas.getContext2d().stroke();
		canvas.getContext2d().restore();

		// Closes the save taken before translating to the symbol centre.
		canvas.getContext2d().restore();

		// lower cap

		canvas.getContext2d().setStrokeStyle(CssColor.make("#00c800"));
		canvas.getContext2d().save();
		canvas.getContext2d().translate(width / 2, height - 20);
		canvas.getContext2d().rotate(Math.PI / 4);
		canvas.getContext2d().strokeRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().fillRect(0, 0, squareLength, squareLength);
		canvas.getContext2d().restore();

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width, children.values());
	}

	/**
	 * Strokes the shaft from (x1,y1) to (x2,y2) on the current path, then adds a filled triangular
	 * head with its tip at (x2,y2). The head is 10 px long and 10 px wide at the base, built from
	 * the unit direction (vectX,vectY) and its perpendicular. Callers set the stroke and fill
	 * colours first. Example: (0,0) to (0,30) gives the unit vector (0,1) and base corners at
	 * (5,20) and (-5,20).
	 */
	private void drawArrow(Canvas canvas, int x1, int y1, int x2, int y2) {
		double vectX;
		double vectY;
		double norm;
		canvas.getContext2d().moveTo(x1, y1);
		canvas.getContext2d().lineTo(x2, y2);
		canvas.getContext2d().stroke();
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(x2, y2);
		double dx = x2 - x1;
		double dy = y2 - y1;
		norm = Math.sqrt(dx * dx + dy * dy);
		vectX = dx / norm;
		vectY = dy / norm;

		canvas.getContext2d().lineTo(x2 - 10 * vectX + 5 * vectY, y2 - 10 * vectY - 5 * vectX);
		canvas.getContext2d().lineTo(x2 - 10 * vectX - 5 * vectY, y2 - 10 * vectY + 5 * vectX);
		canvas.getContext2d().lineTo(x2, y2);
		canvas.getContext2d().fill();
		canvas.getContext2d().stroke();
		canvas.getContext2d().closePath();
	}

	/**
	 * Leaf box for RECEIVE: an outlined 20x10 envelope with a V to its centre (20,15), where
	 * REPLY's is filled, then the name at x=40.
	 */
	private ActivityCanvas drawReceiveCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 50 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 50 + (int) canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth());
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);

		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		// draw envelop
		canvas.getContext2d().strokeRect(10, 10, 20, 10);
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(10, 10);
		canvas.getContext2d().lineTo(20, 15);
		canvas.getContext2d().lineTo(30, 10);
		canvas.getContext2d().stroke();

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 40, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 40, 40);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);

	}

	/**
	 * Leaf box for COMPENSATE: two filled left-pointing triangles spanning x 10..15 and 15..20,
	 * then the name at x=30. The width is 40 plus the text width, which is the 30 px offset plus a
	 * 10 px margin.
	 */
	private ActivityCanvas drawCompensateCanvas(final MProcessActivity currentActivity,
			final Map<String, MProcessActivity> activities) {
		Canvas canvas = Canvas.createIfSupported();

		int width = 40 + (int) canvas.getContext2d().measureText(currentActivity.getProcessActivityName()).getWidth();
		int height = 30;
		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			height += 20;
			width = Math.max(width, 40 + (int) (canvas.getContext2d().measureText(currentActivity.getDocumentation()).getWidth()));
		}

		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);
		canvas.getContext2d().setFillStyle(getFillColor(currentActivity.getProcessActivityId(), canvas));

		canvas.getContext2d().fillRect(0, 0, width, height);
		canvas.getContext2d().strokeRect(0, 0, width, height);

		canvas.getContext2d().setFillStyle(CssColor.make(0, 0, 0));
		// draw double backward arrow
		canvas.getContext2d().beginPath();
		canvas.getContext2d().moveTo(15, 10);
		canvas.getContext2d().lineTo(15, 20);
		canvas.getContext2d().lineTo(10, 15);
		canvas.getContext2d().lineTo(15, 10);

		canvas.getContext2d().fill();
		canvas.getContext2d().stroke();

		canvas.getContext2d().moveTo(20, 10);
		canvas.getContext2d().lineTo(20, 20);
		canvas.getContext2d().lineTo(15, 15);
		canvas.getContext2d().lineTo(20, 10);

		canvas.getContext2d().fill();
		canvas.getContext2d().stroke();

		// draw label

		String font = canvas.getContext2d().getFont();
		canvas.getContext2d().setFont("italic " + font);
		canvas.getContext2d().fillText(currentActivity.getProcessActivityName(), 30, 20);
		canvas.getContext2d().setFont(font);

		if (currentActivity.getDocumentation() != null && !"".equals(currentActivity.getDocumentation())) {
			canvas.getContext2d().fillText(currentActivity.getDocumentation(), 30, 40);
		}

		return new ActivityCanvas(currentActivity.getProcessActivityId(), canvas, height, width);

	}
}
