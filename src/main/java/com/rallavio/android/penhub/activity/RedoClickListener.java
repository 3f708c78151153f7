/*
 * Redo button handler. It pops the newest action from the activity's undo/redo stack and replays
 * it on three layers in turn: the stroke view, the page controller and the page stroke manager,
 * all using the action's start-to-end stroke index range. Only when all three succeed is a
 * matching action pushed onto the undo stack. If a step fails, the chain stops there, the two
 * later steps log an error, and the popped action is not pushed again.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.View;

import com.rallavio.android.penhub.data.ActionType;
import com.rallavio.android.penhub.data.Stroke;

final class RedoClickListener implements View.OnClickListener
{
    final StreamingViewerActivity activity;
    RedoClickListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }
    public final void onClick(View v)
    {
        UndoRedoStack handler = activity.undoRedoStack;
        Stroke action = handler.popRedo();
        // A null action means there is nothing to redo, and the click ends without changing
        // anything.
        if (action != null) {
            ActionType type = action.type;
            int start = action.getStartIndex();
            int end = action.getEndIndex();
            // Redoing a drawing shows its strokes again, redoing an erase hides them
            switch (type) {
                case ACTION_DRAWING:
                    if (handler.activity.penStrokeView.showStrokes(start, end)) {
                        if (ViewerPageController.restoreStroke(handler.activity.pageController, start, end)) {
                            if (handler.activity.pageStrokeManager.restoreStroke(start, end)) {
                                // A new Stroke with the same type and range goes onto the undo
                                // stack, so a later undo can reverse this replay.
                                handler.pushUndo(new Stroke(ActionType.ACTION_DRAWING, start, end));
                                break;
                            }
                            // Reached when the view and the page controller have already changed
                            // but the stroke manager did not accept the range.
                            Log.e("RedoUndoHandler", "[601_ERROR] redo() - ACTION_DRAWING - fatal error-1111!!!");
                            break;
                        }
                        Log.e("RedoUndoHandler", "[601_ERROR] redo() - ACTION_DRAWING - fatal error-2222!!!");
                    }
                    break;
                case ACTION_ERASING:
                    if (handler.activity.penStrokeView.hideStrokes(start, end)) {
                        if (ViewerPageController.eraseStroke(handler.activity.pageController, start, end)) {
                            if (handler.activity.pageStrokeManager.deleteStroke(start, end)) {
                                handler.pushUndo(new Stroke(ActionType.ACTION_ERASING, start, end));
                                break;
                            }
                            Log.e("RedoUndoHandler", "[601_ERROR] redo() - ACTION_ERASING - fatal error-1111!!!");
                            break;
                        }
                        // Reached when the view hid the strokes but the page controller did not
                        // accept the erase.
                        Log.e("RedoUndoHandler", "[601_ERROR] redo() - ACTION_ERASING - fatal error-2222!!!");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
