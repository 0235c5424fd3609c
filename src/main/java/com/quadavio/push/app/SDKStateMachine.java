/*
 * Tracks the SDK lifecycle as an ordered State and changes it only along the transitions an Action
 * allows. A caller fires an Action, and toState looks for an allowed pair whose source is the
 * current state. If one matches, the state jumps to that pair's target; otherwise it stays as it
 * was. The ordering checks compare each State's numeric value.
 */
package com.quadavio.push.app;

import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

public class SDKStateMachine {
    private final static String TAG = SDKStateMachine.class.getSimpleName();
    private State currState = State.PREPARE;


    /**
     * Inclusive comparison by value. For example, a current state of CONNECTED(2) checked against
     * INITED(1) gives true, and INITED against INITED also gives true.
     */
    public boolean isAfterState(State state) {
        return currState.value >= state.value;
    }

    public boolean isEqualsState(State state) {
        return currState.value == state.value;
    }

    public void reset() {
        currState = State.PREPARE;
    }

    /**
     * The first pair whose source equals the current state wins. If none matches, for example
     * ACTION_CONNECTED while in PREPARE, it returns false and leaves the state unchanged.
     */
    public boolean toState(Action action) {
        List<Pair<State, State>> list = action.getSupportTranslation();
        for (Pair<State, State> pair : list) {
            if (pair.first == currState) {
                this.currState = pair.second;
                Log.d(TAG,"state from "+pair.first +" to "+pair.second);
                return true;
            }
        }
        Log.d(TAG,"state not change: "+currState);
        return false;
    }

    public enum Action {
        ACTION_INITED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                return Arrays.asList(new Pair<>(State.PREPARE, State.INITED));
            }
        },
        ACTION_CONNECTED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                return Arrays.asList(new Pair<>(State.INITED, State.CONNECTED));
            }
        },
        ACTION_DISCONNECTED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                // A disconnect returns to INITED rather than PREPARE, so subscribe and unsubscribe
                // requests still pass their isAfterState(INITED) checks while offline.
                return Arrays.asList(new Pair<>(State.CONNECTED, State.INITED));
            }
        };

        abstract List<Pair<State, State>> getSupportTranslation();

    }


    public enum State {
        PREPARE(0), INITED(1), CONNECTED(2), DISCONNECTED(3);
        private final int value ;

        State(int value) {
            this.value = value;
        }
    }
}
