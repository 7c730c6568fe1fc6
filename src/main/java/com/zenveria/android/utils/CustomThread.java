package com.zenveria.android.utils;

import com.zenveria.android.logger.Logger;

/**
 * run() delegates to perform() and logs any exception rather than letting it escape. Interruption
 * is tracked by its own flag.
 */
public abstract class CustomThread extends Thread {

    private static final Logger L = Logger.getLogger(CustomThread.class);

    protected Object mutex;	// для ожинания оповещения
    protected boolean isRun;	// состояние
    protected boolean interrupted;

    /**
     * Создание потока с именем
     * @param name имя потока
     */
    public CustomThread(final String name) {
        super(name);
        mutex = new Object();
        interrupted = false;
    }

    /**
     * Ожидание оповещения с проверкой прерывания до и после ожидания
     * @param timeout время ожидания в миллисекундах
     * @throws InterruptedException если поток был прерван
     */
    protected final void waitFor(final long timeout) throws InterruptedException {
        synchronized (mutex) {
            checkInterrupted();
            // The flag is checked both before and after waiting. An interrupt raised outside the
            // wait still ends the caller, and stopThread or wakeUp ends the wait early through the
            // same mutex.
            mutex.wait(timeout);
            checkInterrupted();
        }
    }

    /**
     * Метод, реализующий логику выполнения потока
     * @throws InterruptedException если поток был прерван
     */
    protected abstract void perform() throws InterruptedException;

    @Override
    public final void run() {
        try {
            perform();
        } catch(InterruptedException e) {
            L.d("Thread %s was intrerrupted", getName());
            // Catching the exception does not keep the platform interrupt status, so it is set
            // again here.
            currentThread().interrupt(); // возобновляем интеррапт
        } catch (Exception e) {
            L.w(e);
        }
    }

    /**
     * Остановка потока
     */
    public void stopThread() {
        synchronized (mutex) {
            // perform sees the stop only if it reads isRun.
            isRun = false;
            mutex.notifyAll();
        }
    }

    /**
     * Оправляем сигнал окончания ожидания
     */
    public final void wakeUp() {
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before super.interrupt, so checkInterrupted sees it even if that call
        // throws.
        interrupted = true;

        try { super.interrupt(); }
        catch (IllegalThreadStateException e) { }
    }

    public final void checkInterrupted() throws InterruptedException {
        if (interrupted) {
            throw new InterruptedException("Thread was interrupted");
        }
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }
}
