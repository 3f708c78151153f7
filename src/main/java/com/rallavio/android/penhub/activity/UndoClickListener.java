package com.rallavio.android.penhub.activity;

import android.util.Log;
import android.view.View;

import com.rallavio.android.penhub.data.ActionType;
import com.rallavio.android.penhub.data.Stroke;

/**
 * Undo button handler. It pops the newest action from the activity's undo/redo stack and reverses
 * it on the stroke view, the page controller and the page stroke manager in that order, using the
 * action's start-to-end stroke index range. When all three steps succeed, an action with the same
 * type and range is pushed onto the redo stack. Otherwise the chain stops at the failing step and
 * the action stays on neither stack.
 */
final class UndoClickListener implements View.OnClickListener
{
    final StreamingViewerActivity activity;
    UndoClickListener(StreamingViewerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        UndoRedoStack handler = activity.undoRedoStack;
        Stroke action = handler.popUndo();
        // A null action means there is nothing to undo, so the click leaves every layer unchanged.
        if (action != null) {
            ActionType type = action.type;
            int start = action.getStartIndex();
            int end = action.getEndIndex();
            // Undoing a drawing hides its strokes, undoing an erase shows them again
            switch (type) {
                case ACTION_DRAWING:
                    if (handler.activity.penStrokeView.hideStrokes(start, end)) {
                        if (ViewerPageController.eraseStroke(handler.activity.pageController, start, end)) {
                            if (handler.activity.pageStrokeManager.deleteStroke(start, end)) {
                                // Pushing the same type and range lets a redo show and restore
                                // these strokes again.
                                Stroke redoAction = new Stroke(ActionType.ACTION_DRAWING, start, end);
                                handler.activity.undoRedoStack.pushRedo(redoAction);
                                break;
                            }
                            // Reached when the view and the page controller already removed the
                            // strokes but the stroke manager refused to delete them.
                            Log.e("RedoUndoHandler", "[601_ERROR] undo() - ACTION_DRAWING - fatal error-1111!!!");
                            break;
                        }
                        Log.e("RedoUndoHandler", "[601_ERROR] undo() - ACTION_DRAWING - fatal error-2222!!!");
                    }
                    break;
                case ACTION_ERASING:
                    if (handler.activity.penStrokeView.showStrokes(start, end)) {
                        if (ViewerPageController.restoreStroke(handler.activity.pageController, start, end)) {
                            if (handler.activity.pageStrokeManager.restoreStroke(start, end)) {
                                handler.pushRedo(new Stroke(ActionType.ACTION_ERASING, start, end));
                                break;
                            }
                            Log.e("RedoUndoHandler", "[601_ERROR] undo() - ACTION_ERASING - fatal error-1111!!!");
                            break;
                        }
                        // Reached when the view showed the strokes again but the page controller
                        // did not restore them.
                        Log.e("RedoUndoHandler", "[601_ERROR] undo() - ACTION_ERASING - fatal error-2222!!!");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
