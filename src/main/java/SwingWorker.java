import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker
{
    private Object m_value;
    private Thread m_thread;

    public abstract Object construct();

    public void finished()
    {
    }

    /**
     * Waits for construct() to end and gives its value.
     */
    public Object get()
    {
        try
        {
            m_thread.join();
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return m_value;
    }

    public void start()
    {
        m_thread = new Thread(new Runnable()
        {
            public void run()
            {
                m_value = construct();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        finished();
                    }
                });
            }
        });
        m_thread.start();
    }
}
