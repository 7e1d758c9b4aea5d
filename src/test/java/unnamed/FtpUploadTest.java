package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FtpUploadTest extends AppletTestCase
{
	public FtpServer ftpServer;
	public File home;
	public int port;

	@Before
	public void startServer() throws Exception
	{
		home = folder.newFolder("home");
		new File(home, "in").mkdir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pass");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Arrays.asList(new Authority[] { new WritePermission() }));
		factory.getUserManager().save(user);
		ftpServer = factory.createServer();
		ftpServer.start();
		port = factory.getListener("default").getPort();
	}

	@After
	public void stopServer()
	{
		ftpServer.stop();
	}

	/** Two files to ftp://user:pass@host:port/in/, passive and then active mode. */
	@Test(timeout = 60000)
	public void uploadsAndShowsTheListing() throws Exception
	{
		String[] modes = { "passive", "active" };
		for (int i = 0; i < modes.length; ++i)
		{
			File a = file(modes[i] + "/a.txt", "first file " + modes[i]);
			File b = file(modes[i] + "/b.bin", "\u00ff\r\n\u0000 second");
			Page page = page(new String[] { "url=ftp://user:pass@127.0.0.1:" + port + "/in/", "ftp_mode=" + modes[i] });
			page.drop(new File[] { a, b });
			String box = page.waitFor("Directory listing");
			assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(home, "in/a.txt").toPath())));
			assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(home, "in/b.bin").toPath())));
			assertTrue(box, box.matches("(?s).*a\\.txt\\s*</td>\\s*<td>\\s*" + a.length() + "\\s*</td>.*"));
			assertTrue(box, box.matches("(?s).*b\\.bin\\s*</td>\\s*<td>\\s*" + b.length() + "\\s*</td>.*"));
		}
	}

	@Test(timeout = 60000)
	public void refusedLoginIsShown() throws Exception
	{
		Page page = page(new String[] { "url=ftp://user:wrong@127.0.0.1:" + port + "/" });
		page.drop(new File[] { file("a.txt", "first file") });
		assertEquals("Login Failed", closeDialog());
		assertTrue(page.waitFor("An error occurred").indexOf("An error occurred while uploading") != -1);
		assertEquals(0, new File(home, "a.txt").length());
	}
}
