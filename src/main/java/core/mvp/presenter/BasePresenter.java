/*
 * Lifecycle contract for presenters: start to begin work and destroy to end it.
 */
package core.mvp.presenter;

public interface BasePresenter {
    void start();

    void destroy();
}
