// The library's short example: connects to a BOB server, logs in, prints the root project's
// name and the user's id, and disconnects. Run it as the README shows:
//   java -cp "target/classes:target/lib/*" examples/BobExample.java <host> <port> <user> <password>

import com.garderen.common.client.bob.BobConnection;
import com.garderen.common.client.util.SecurityConfig;

public class BobExample
{
	public static void main(String[] args) throws Exception
	{
		BobConnection cxn = new BobConnection();
		cxn.connect(args[0], Integer.parseInt(args[1]), new SecurityConfig());
		try {
			cxn.login(args[2], args[3]);
			System.out.println("Root project: " + cxn.getRootProject().getName());
			System.out.println("User: " + cxn.getMyVuid());
		} finally {
			cxn.disconnect();
		}
	}
}
