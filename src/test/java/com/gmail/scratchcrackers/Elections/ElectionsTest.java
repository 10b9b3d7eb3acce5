/*
 * Drives the Elections plug-in end to end through the stub server by typing console lines and
 * comparing what is printed. Each test gets a fresh server in a temporary plugins folder, with
 * Vault enabled first, the plug-in loaded from its plugin.yml, and four players joined: alice and
 * carol may run for both offices, dave only for sheriff, and bob for neither. Commands, player
 * commands, `tick` lines that move the clock and `who` lines that show a player's permissions and
 * prefix all go through type, which returns and clears the output captured since the last call.
 * Tests that need other settings call start again on the same folder, so the config.yml written by
 * the first start is read by the second.
 */
package com.gmail.scratchcrackers.Elections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Types console lines at the stand-in server, which loads and enables the plug-in from its
 * plugin.yml as it does a built jar.
 */
class ElectionsTest {
	/**
	 * What `who alice` prints while she holds no reward: only the two permissions she joined with,
	 * in the sorted order of the player's permission set, and an empty prefix.
	 */
	private static final String ALICE_UNREWARDED = "[who] alice permissions: [elections.run.mayor, elections.run.sheriff], prefix: \"\"\n";
	private static final String MAYOR_WINS = "[broadcast] §dThe winner of the mayor election is alice!\n";
	/**
	 * A new empty folder for each test, so every test begins from the bundled config; the
	 * plug-in's data folder Elections is created inside it.
	 */
	@TempDir
	File plugins;
	/**
	 * Both the server's stream and every player write here; it is created with autoflush, so each
	 * println reaches the buffer before type reads it.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Replaced on each call to start; a server that has been replaced gets no more lines, so its
	 * scheduled tasks never run.
	 */
	private Server server;

	@BeforeEach
	void start() throws Exception {
		start(new Vault());
	}

	private String start(Vault vault) throws Exception {
		// A new server begins at tick 0 with no players and no tasks, even when an earlier one in
		// the same test still exists.
		server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
		// Vault must be enabled before the plug-in loads, because the plug-in looks for its
		// services while it is enabled; passing null leaves them unregistered.
		if (vault != null) {
			server.enable(vault, "Vault");
		}
		server.load(getClass().getClassLoader());
		// Join lines print nothing, so the returned text is only what loading and enabling the
		// plug-in printed, such as the missing-Vault error.
		return type("join alice elections.run.mayor elections.run.sheriff", "join bob", "join carol elections.run.mayor elections.run.sheriff", "join dave elections.run.sheriff");
	}

	/**
	 * Returns what the server printed since the last call.
	 */
	private String type(String... lines) {
		for (String line : lines) {
			server.console(line);
		}
		String printed = output.toString(StandardCharsets.UTF_8);
		// Without the reset each call would also return everything printed by earlier calls.
		output.reset();
		return printed;
	}

	@Test
	void configIsWrittenOnTheFirstStartAndEditedValuesAreReadOnTheNext() throws Exception {
		Path config = plugins.toPath().resolve("Elections/config.yml");
		// The bundled config has election-length 5 and the max-candidates values 5 and 2; the edit
		// sets the length to 1, deletes the line with 5 and turns the 2 into 0.
		Files.writeString(config, Files.readString(config).replace("election-length: 5", "election-length: 1").replace("max-candidates: 5", "").replace("max-candidates: 2", "max-candidates: 0"));
		// The second start finds config.yml already present and reads the edited values instead of
		// writing the bundled file again.
		start(new Vault());
		assertTrue(type("/elections sheriff").endsWith("§bCandidates: \n  §5None.\n\n"));
		type("/startrun mayor", "alice /run mayor", "/elections mayor", "/startvote mayor", "bob /vote mayor alice");
		// With election-length 1 voting closes at tick 1200, which at 20 ticks a second is 60
		// seconds; 1199 ticks are one short and print nothing.
		assertEquals("", type("tick 1199"));
		assertEquals(MAYOR_WINS, type("tick 1"));
	}

	@Test
	void withoutVaultItLogsMissingVaultAndElectionsRunWithoutRewards() throws Exception {
		// The error is the first line printed, before the joins, which print nothing.
		assertTrue(start(null).startsWith("[SEVERE] Missing Vault. Permissions and Prefixes will not work.\n"));
		type("/startrun mayor", "alice /run mayor", "/startvote mayor", "bob /vote mayor alice");
		// The election still runs to a winner at tick 6000, but with no permission or chat service
		// there is nothing to grant.
		assertEquals(MAYOR_WINS, type("tick 6000"));
		assertEquals(ALICE_UNREWARDED, type("who alice"));
	}

	@Test
	void electionsListsTheOfficesAndShowsOneOfficesStatusAndCandidates() {
		// The offices are listed in the order of the config's sections.
		assertEquals("[console] §bConfigured elections:\n\n§amayor\n§asheriff\n\n", type("/elections"));
		type("/startrun mayor", "alice /run mayor", "carol /run mayor", "/startvote mayor");
		// The office is typed as Mayor, so office names match regardless of case.
		assertEquals("[console] §bInformation about the mayor election: \n\n§bVoting: §5Open. \n§bCan candidates be added? §5Yes. \n\n§bCandidates: \n  §5alice\n  §5carol\n\n", type("/elections Mayor"));
		assertTrue(type("/elections sheriff").endsWith("§5Closed. \n§bCan candidates be added? §5No. \n\n§bCandidates: \n  §5None.\n\n"));
	}

	@Test
	void startRunOpensRegistration() {
		assertEquals("[broadcast] §aYou can now run for mayor if you have the permission to do so.\n", type("/startrun mayor"));
	}

	@Test
	void runRegistersOnlyAPlayerWithTheCandidatesPerm() {
		// The checks are exercised in order: registration closed, a second entry, a player without
		// elections.run.mayor, the console, and finally registration after voting has opened.
		assertEquals("[alice] §cYou cannot run for that election yet.\n", type("alice /run mayor"));
		type("/startrun mayor");
		assertEquals("[broadcast] §aalice is running for mayor\n[alice] §aStart campaigning for your position!\n", type("alice /run mayor"));
		assertEquals("[alice] §cYou are already running. You can't run twice for one spot.\n", type("alice /run mayor"));
		assertEquals("[bob] §cYou don't have permission to run for office. You need to have the elections.run.mayor permission.\n", type("bob /run mayor"));
		assertEquals("[console] Only players can run in elections.\n", type("/run mayor"));
		type("/startvote mayor");
		assertEquals("[carol] §cYou can't start running while people are voting.\n", type("carol /run mayor"));
	}

	@Test
	void startVoteOpensVotingOnlyAfterStartRun() {
		assertEquals("[console] §cYou can't start a vote without letting candidates register. Use /startrun <election> before this command\n", type("/startvote mayor"));
		type("/startrun mayor");
		assertEquals("[broadcast] §aYou may now vote for candidates in mayor.\n", type("/startvote mayor"));
		// A second startvote on an open vote is refused rather than restarting it.
		assertEquals("[console] §cYou cannot start a vote that is already started.\n", type("/startvote mayor"));
	}

	@Test
	void voteCountsOneVoteAPlayerForACandidateWhileVotingIsOpen() {
		type("/startrun mayor", "alice /run mayor", "carol /run mayor");
		assertEquals("[bob] §cThat election hasn't started yet.\n", type("bob /vote mayor alice"));
		type("/startvote mayor");
		assertEquals("[bob] §aYou voted for alice in the election for mayor.\n", type("bob /vote mayor alice"));
		assertEquals("[bob] §cYou have already voted. You can't vote again.\n", type("bob /vote mayor carol"));
		// Any player may vote, including dave, who cannot run for mayor; the refusal here is
		// because bob is not a candidate.
		assertEquals("[dave] §cThat player isn't running in that election. Use /election <election> to find out more information on that election.\n", type("dave /vote mayor bob"));
		// alice wins with bob's single vote; carol had none.
		assertEquals(MAYOR_WINS, type("tick 6000"));
	}

	@Test
	void theWinnerHoldsThePerksAndTitleUntilTheTermEnds() throws Exception {
		type("/startrun mayor", "alice /run mayor", "/startvote mayor", "bob /vote mayor alice");
		// Voting closes 6000 ticks after startvote, matching election-length 5 at 1200 ticks a
		// unit, so 5999 ticks print nothing.
		assertEquals("", type("tick 5999"));
		assertEquals(MAYOR_WINS, type("tick 1"));
		// The mayor's perks are added to her own permissions and her prefix becomes the office
		// title.
		assertEquals("[who] alice permissions: [elections.run.mayor, elections.run.sheriff, town.mayor.build, town.mayor.tax], prefix: \" Mayor\"\n", type("who alice"));
		// The term lasts 12,096,000 ticks, which is 604,800 seconds at 20 ticks a second; one tick
		// short of that she still holds the perks.
		type("tick 12095999");
		assertTrue(type("who alice").contains("town.mayor.tax"));
		type("tick 1");
		assertEquals(ALICE_UNREWARDED, type("who alice"));
		// This Vault registers only the permission service, so the perks are granted but no prefix
		// is set; the new server restarts the clock at 0.
		start(new Vault() {
			public void onEnable() {
				getServer().getServicesManager().register(Permission.class, new Permission());
			}
		});
		type("/startrun mayor", "alice /run mayor", "/startvote mayor", "bob /vote mayor alice", "tick 6000");
		assertEquals("[who] alice permissions: [elections.run.mayor, elections.run.sheriff, town.mayor.build, town.mayor.tax], prefix: \"\"\n", type("who alice"));
		// The term is counted from the win at tick 6000, so 12,096,000 more ticks reach its end
		// and the perks are removed.
		type("tick 12096000");
		assertEquals(ALICE_UNREWARDED, type("who alice"));
	}

	@Test
	void aTieIsAnnouncedWithoutRewards() {
		// One vote each for alice and carol makes a tie.
		type("/startrun sheriff", "alice /run sheriff", "carol /run sheriff", "/startvote sheriff", "bob /vote sheriff alice", "dave /vote sheriff carol");
		// The tallies are a HashMap, so tied winners come in no fixed order.
		assertTrue(type("tick 6000").matches("\\[broadcast\\] §dThere was a tie in the sheriff election and the winners are (alice, carol|carol, alice)! Because they tied, they don't get any benefits.\n"));
		// Neither tied winner gets perks or a prefix.
		assertEquals(ALICE_UNREWARDED, type("who alice"));
	}

	@Test
	void cancelElectionEndsRegistrationOrVotingAndThePendingClose() {
		// Cancelling is refused while neither registration nor voting is open.
		assertEquals("[console] §cYou cannot cancel an election that hasn't been started.\n", type("/cancelelection mayor"));
		type("/startrun mayor", "alice /run mayor");
		assertEquals("[broadcast] §aThe election for mayor has been canceled by console. There is no winner.\n", type("/cancelelection mayor"));
		// Cancelling during registration also drops the registered candidates.
		assertTrue(type("/elections mayor").endsWith("§5No. \n\n§bCandidates: \n  §5None.\n\n"));
		type("/startrun mayor", "alice /run mayor", "/startvote mayor", "bob /vote mayor alice");
		// A player can cancel too, and the message names whoever cancelled.
		assertEquals("[broadcast] §aThe election for mayor has been canceled by alice. There is no winner.\n", type("alice /cancelelection mayor"));
		// The close that startvote scheduled no longer announces anything after a cancel.
		assertEquals("", type("tick 6000"));
	}

	@Test
	void wrongArgumentsAndUnknownOfficesGiveTheCodesMessages() {
		// Where a usage line follows the message, the command's executor returned false and the
		// server printed the usage from plugin.yml; messages without one come from an executor
		// that returned true.
		assertEquals("[console] §cToo many arguments\n[console] /elections [election]\n", type("/elections mayor sheriff"));
		assertEquals("[console] §cInvalid election name.\n", type("/elections nowhere"));
		assertEquals("[console] §cToo few arguments.\n[console] /startrun <election>\n", type("/startrun"));
		assertEquals("[console] §cToo many arguments.\n[console] /startrun <election>\n", type("/startrun mayor sheriff"));
		assertEquals("[console] §cInvalid election name. Use /elections to see a list of elections.\n[console] /startrun <election>\n", type("/startrun nowhere"));
		assertEquals("[console] §cToo few arguments.\n[console] /startvote <election>\n", type("/startvote"));
		assertEquals("[console] §cToo many arguments.\n[console] /startvote <election>\n", type("/startvote mayor sheriff"));
		assertEquals("[console] §cInvalid election name. Use /elections to list elections.\n[console] /startvote <election>\n", type("/startvote nowhere"));
		assertEquals("[console] §cToo few arguments\n[console] /cancelelection <election>\n", type("/cancelelection"));
		assertEquals("[console] §cToo many arguments\n[console] /cancelelection <election>\n", type("/cancelelection mayor sheriff"));
		assertEquals("[console] §cInvalid election. Use /elections to get a list of elections.\n[console] /cancelelection <election>\n", type("/cancelelection nowhere"));
		assertEquals("[alice] §cToo few arguments.\n[alice] /run <election>\n", type("alice /run"));
		assertEquals("[alice] §cToo many arguments.\n[alice] /run <election>\n", type("alice /run mayor sheriff"));
		assertEquals("[alice] §cInvalid election. Use /elections to see which elections are open.\n[alice] /run <election>\n", type("alice /run nowhere"));
		assertEquals("[console] Only players can vote\n", type("/vote mayor alice"));
		assertEquals("[bob] §cToo few arguments.\n[bob] /vote <election> <candidate>\n", type("bob /vote mayor"));
		assertEquals("[bob] §cToo many arguments.\n[bob] /vote <election> <candidate>\n", type("bob /vote mayor alice carol"));
		assertEquals("[bob] §cInvalid Candidate.\n[bob] /vote <election> <candidate>\n", type("bob /vote mayor nobody"));
		assertEquals("[bob] §cThat election doesn't exist. Use /elections to list current elections.\n", type("bob /vote nowhere alice"));
	}

	/**
	 * The rules an ElectionObject keeps from one election to the next.
	 */
	@Nested
	class ElectionRules {
		@Test
		void eachVoteStartsWithNobodyHavingVoted() {
			// bob votes in a first election that alice wins; after it closes, alice registers
			// again and a new vote is opened.
			type("/startrun mayor", "alice /run mayor", "/startvote mayor", "bob /vote mayor alice", "tick 6000", "alice /run mayor", "/startvote mayor");
			// Accepting bob's vote again shows that closing the vote forgot who had voted.
			assertEquals("[bob] §aYou voted for alice in the election for mayor.\n", type("bob /vote mayor alice"));
			type("/cancelelection mayor", "/startrun mayor", "alice /run mayor", "/startvote mayor");
			// A cancelled election likewise forgets its voters.
			assertEquals("[bob] §aYou voted for alice in the election for mayor.\n", type("bob /vote mayor alice"));
		}

		@Test
		void onlyACandidateWithAVoteCanWin() {
			type("/startrun mayor", "alice /run mayor", "carol /run mayor", "/startvote mayor");
			// With two candidates and no votes, closing the vote announces that there is no
			// winner.
			assertEquals("[broadcast] §aNobody recieved any votes in mayor. Therefore, there is no winner.\n", type("tick 6000"));
			// alice is the only candidate this time but gets no votes, so being the sole candidate
			// is not enough to win.
			type("/cancelelection mayor", "/startrun mayor", "alice /run mayor", "/startvote mayor", "tick 6000");
			assertEquals(ALICE_UNREWARDED, type("who alice"));
		}

		@Test
		void registrationCannotBeOpenedTwice() {
			type("/startrun mayor");
			// The same refusal is given once voting has started.
			assertEquals("[console] §cYou cannot start the run cycle if it is already started or if voting has started.\n", type("/startrun mayor"));
		}

		@Test
		void aPlayerWithNoFreePlaceIsNotAnnouncedAsRunning() {
			// The sheriff election allows two candidates, so alice and carol fill it.
			type("/startrun sheriff", "alice /run sheriff", "carol /run sheriff");
			assertEquals("[dave] §cThere is no free place left in the sheriff election.\n", type("dave /run sheriff"));
			type("/startvote sheriff");
			// A refused player does not become a candidate, so votes for dave are rejected.
			assertEquals("[bob] §cThat player isn't running in that election. Use /election <election> to find out more information on that election.\n", type("bob /vote sheriff dave"));
		}
	}
}
