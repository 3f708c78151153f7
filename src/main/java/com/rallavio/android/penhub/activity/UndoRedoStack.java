/*
 * Keeps two bounded stacks of strokes, one for undo and one for redo, each capped at 100 entries.
 * Each push and pop locks only its own list, so the two stacks are guarded independently. When a
 * stack is full, a push drops the oldest entry at index 0 before adding the new stroke.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.penhub.data.Stroke;

import java.util.ArrayList;

public final class UndoRedoStack
{
	final StreamingViewerActivity activity;
    private ArrayList undoStack;
    private ArrayList redoStack;
    private int maxSize;

    public UndoRedoStack(StreamingViewerActivity activity)
    {
        this.activity = activity;
        undoStack = null;
        redoStack = null;
        maxSize = 100;
        if(undoStack == null)
            undoStack = new ArrayList();
        if(redoStack == null)
            redoStack = new ArrayList();
    }

    /**
     * Returns null when the stack is empty instead of throwing.
     */
    public final Stroke popUndo()
    {
        synchronized(undoStack)
        {
            if(undoStack.size() > 0)
                return (Stroke)undoStack.remove(undoStack.size() - 1);
            else
                return null;
        }
    }

    public final void pushUndo(Stroke stroke)
    {
        synchronized(undoStack)
        {
            if(undoStack.size() < maxSize)
            {
                undoStack.add(stroke);
                return;
            }
            // At 100 entries the oldest entry is removed first, so the size stays at 100.
            undoStack.remove(0);
            undoStack.add(stroke);
        }
    }

    public final Stroke popRedo()
    {
        synchronized(redoStack)
        {
            if(redoStack.size() > 0)
                return (Stroke)redoStack.remove(redoStack.size() - 1);
            else
                return null;
        }
    }

    /**
     * Same capped behaviour as pushUndo, applied to the redo list under its own lock.
     */
    public final void pushRedo(Stroke stroke)
    {
        synchronized(redoStack)
        {
            if(redoStack.size() < maxSize)
            {
                redoStack.add(stroke);
                return;
            }
            redoStack.remove(0);
            redoStack.add(stroke);
        }
    }
}
