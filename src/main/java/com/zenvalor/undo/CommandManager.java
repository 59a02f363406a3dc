/*
 * Keeps the drawing history as two lists of DrawingPath, the applied strokes and the undone ones,
 * and moves entries between them for undo and redo. Every method takes the same ReentrantLock
 * before touching either list, so callers on different threads see consistent lists. When the lock
 * cannot be taken or the wait is interrupted, a method returns without changing anything or, for
 * executeAll, without drawing.
 */
package com.zenvalor.undo;

import android.graphics.Canvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManager implements Serializable {
    private ReentrantLock lock = new ReentrantLock();
    private List<DrawingPath> currentStack = new ArrayList<DrawingPath>();
    private List<DrawingPath> redoStack = new ArrayList<DrawingPath>();

    public void clearUndo() {
        try {
            // The wait is 5000 seconds, not milliseconds, so a held lock can block the caller for
            // over eighty minutes before the call gives up.
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {
                    currentStack.clear();
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }
    }

    public void clearRedo() {
        try {
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {
                    redoStack.clear();
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }
    }

    public void addCommand(DrawingPath command) {
        try {
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {
                    // Adding a new stroke discards the redo history, so redo cannot bring back a
                    // path that was undone before this one was drawn.
                    redoStack.clear();
                    currentStack.add(command);
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }
    }

    public void undo() {
        try {
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {
                    if (currentStack.isEmpty()) {
                        return;
                    }

                    // Takes the most recent stroke; a null entry is removed but not kept for redo.
                    DrawingPath undoCommand = currentStack.remove(currentStack.size() - 1);
                    if (undoCommand != null) {
                        undoCommand.undo();
                        redoStack.add(undoCommand);
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }
    }
    public void executeAll(Canvas canvas) {
        List<DrawingPath> copy = null;
        try {
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {

                    // Only the copy is made under the lock; drawing iterates the copy outside it,
                    // so other threads can add or undo meanwhile without changing this pass.
                    copy = new ArrayList<DrawingPath>(currentStack);
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }

        if (copy != null) {
            for (DrawingPath cmd : copy) {
                cmd.draw(canvas);
            }
        }
    }

    public void redo() {
        try {
            if (lock.tryLock(5000, TimeUnit.SECONDS)) {
                try {
                    if (redoStack.isEmpty()) {
                        return;
                    }

                    // Restores the most recently undone path to the end of the applied list;
                    // unlike undo, no method is called on the path itself.
                    DrawingPath redoCommand = redoStack.remove(redoStack.size() - 1);
                    currentStack.add(redoCommand);
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //todo: may be handle this
        }
    }
}
