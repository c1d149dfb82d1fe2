package com.a.a.async;

import java.util.concurrent.Callable;

/**
 * A callable that carries the params of a {@link BackgroundTask}.
 */
abstract class WorkerCallable<Params, Result> implements Callable<Result> {

    Params[] params;
}
