/*
 * Reads installed packages by running yum and amportal shell commands and turns each output line
 * into a JModule through JModuleFactory. Installed-package data for a package name can be stored
 * in the database, replacing any earlier row. The beta yum repository is switched on or off by
 * writing or removing a repo file. A successful switch queues a pending repository update. Beta
 * status is detected from that file's existence, and JCrawlerService relies on it when choosing
 * which URLs to scan.
 */
package com.obroro.update.api.service;

import com.obroro.update.api.entity.JCommand;
import com.obroro.update.api.entity.JModule;
import com.obroro.update.api.entity.JPendingUpdate;
import com.obroro.update.api.enums.EPackage;
import com.obroro.update.api.factory.JModuleFactory;
import com.obroro.update.api.repository.IModuleRepository;
import com.obroro.update.api.repository.IPendingUpdateRepository;
import com.obroro.update.api.util.JCommandUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JModuleService {

	@Autowired
	JModuleFactory moduleFactory;
	
	@Autowired
	IModuleRepository moduleRepository;
	
	@Autowired
	IPendingUpdateRepository pendingUpdateRepository;
	
	@Autowired
	JCrawlerService crawlerService;
	
	public List<JModule> getAllInstalled() throws InterruptedException, IOException {

			// grep keeps lines tagged with one of the listed repositories. A built module is kept
			// only if its package name exactly equals some EPackage package name and does not
			// start with "flux-patch", because patches are listed by JPatchService.
			return JCommandUtil
					.getMessageResult(new JCommand("yum list installed | grep '@authenticator\\|@flux\\|@phonebook\\|@shared\\|installed'")).stream()
					.map(moduleInfoString -> moduleFactory.build(moduleInfoString))
					.filter(moduleInfo -> EPackage.getAll().stream()
							.filter(eP -> eP.getPackageName().equals(moduleInfo.getPackageName()))
							.findFirst().isPresent() && !moduleInfo.getPackageName().startsWith("flux-patch"))
					.collect(Collectors.toList());


	}

	
	public JModule getOneInstalledByPackageName(String packageName) throws InterruptedException, IOException {
		
		// The EPackage found for the name supplies the default module used when yum lists nothing
		// matching.
		EPackage defaultValue = EPackage.getPackageByPackageName(packageName);

		// O nome do pacote vai entre aspas simples para o shell não interpretá-lo.
		return JCommandUtil.getMessageResult(new JCommand("yum list installed | grep '" + String.valueOf(packageName).replace("'", "'\\''") + "'")).stream()
				.findFirst()
				.map(moduleInfoString -> moduleFactory.build(moduleInfoString))					
				.orElse(moduleFactory.buildDefaultModule(defaultValue.getName(), defaultValue.getPackageName(), crawlerService.searchingForLastestRpmAvaibleByEPackage(defaultValue)));

	}

	public List<JModule> getAllPBXInstalled() throws IOException, InterruptedException {
		// Lists PBX framework modules from amportal, one module per output line built by buildPbx.
		return JCommandUtil.getMessageResult(new JCommand("amportal a ma list | grep framework")).stream()
				.map(moduleInfoString -> moduleFactory.buildPbx(moduleInfoString)).collect(Collectors.toList());
	}
	
	/**
	 * Atualiza os dados do banco de dados baseado no nome do pacote informado.
	 * Todo e qualquer dado anterior referente ao pacote informado será substituido.
	 * @param packageName
	 * @throws InterruptedException
	 * @throws IOException
	 */
	
	public void refreshDataOnDbByPackageName(String packageName) throws InterruptedException, IOException {	
		// Deleting first leaves the freshly read module as the only row for this package name.
		moduleRepository.deleteByPackageName(packageName);
		moduleRepository.save(getOneInstalledByPackageName(packageName));
	}
	
	/**
	 * Ativa ou desativa o repositório beta e registra uma atualização pendente do repositório.
	 * 
	 * @param isBeta
	 * @return true se todos os comandos foram executados sem erro.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	
	public boolean setIsBetaRepository(boolean isBeta) throws IOException, InterruptedException{
		
		String FLUX_REPO = "/etc/yum.repos.d/flux-beta.repo";
		String LEUCO_URL = "http://rpmbeta.example";
		
		List<String> commands = new ArrayList<>();
		
		if (isBeta) {
			
			// rm -f runs first because every later line is appended with >>, so the file is
			// rebuilt from empty on each call. It defines three enabled beta sections with
			// gpgcheck off.
			commands.add("rm -f " + FLUX_REPO);//Removendo o arquivo se existir.
			commands.add("touch " + FLUX_REPO);//Criando o arquivo vazio.
			commands.add("echo \"[flux-images-beta]\" >> " + FLUX_REPO);
			commands.add("echo \"name=FLUX IP - images beta\" >> " + FLUX_REPO);
			commands.add("echo \"baseurl=" + LEUCO_URL + "/912/2/images/noarch/\" >> " + FLUX_REPO);
			commands.add("echo \"enabled=1\" >> " + FLUX_REPO);
			commands.add("echo \"gpgcheck=0\" >> " + FLUX_REPO);
			commands.add("echo \"\" >> " + FLUX_REPO);
			commands.add("echo \"[flux-extras-beta]\" >> " + FLUX_REPO);
			commands.add("echo \"name=FLUX IP - images beta\" >> " + FLUX_REPO);
			commands.add("echo \"baseurl=" + LEUCO_URL + "/912/2/extras/noarch/\" >> " + FLUX_REPO);
			commands.add("echo \"enabled=1\" >> " + FLUX_REPO);
			commands.add("echo \"gpgcheck=0\" >> " + FLUX_REPO);
			commands.add("echo \"\" >> " + FLUX_REPO);
			commands.add("echo \"[flux-updates-beta]\" >> " + FLUX_REPO);
			commands.add("echo \"name=FLUX IP - updates beta\" >> " + FLUX_REPO);
			commands.add("echo \"baseurl=" + LEUCO_URL + "/912/2/updates/noarch/\" >> " + FLUX_REPO);
			commands.add("echo \"enabled=1\" >> " + FLUX_REPO);
			commands.add("echo \"gpgcheck=0\" >> " + FLUX_REPO);
			commands.add("echo \"\" >> " + FLUX_REPO);
			
		} else {
			
			commands.add("rm -f " + FLUX_REPO);//Removendo arquivo se existir.			
		}		
		
		boolean error = false;
		
		// Commands run in list order. A command whose "error" output is non-empty stops the loop,
		// and the remaining commands do not run.
		for(String command : commands) {		
			Map<String, List<String>> result = JCommandUtil.executeCommand(new JCommand(command));					
			for(Map.Entry<String, List<String>> entry : result.entrySet()) {
				String key = entry.getKey();
				List<String> value = entry.getValue();
				
				if(key.equals("error") && value.size() > 0) {
					error = true;
					break;					
				}				
			}		
			if(error) break;			
		}			
		
		// A pending update named "REPOSITORY", marked not running, is saved only when every
		// command succeeded.
		if(!error) {
			
			JPendingUpdate pendingUpdate = new JPendingUpdate();
			pendingUpdate.setActionCode(JPendingUpdate.UPDATE);
			pendingUpdate.setPackageName("REPOSITORY");
			pendingUpdate.setRunning(false);
			pendingUpdateRepository.save(pendingUpdate);
			
		}
		
		return !error;
		
	}
	
	/**
	 * Verifica se o arquivo do repositório beta existe.
	 * 
	 * @return String = O nome do repositório. Opções possiveis "beta" ou "official".
	 * @throws InterruptedException
	 * @throws IOException
	 */
	
	public String getRepositoryActivated() throws InterruptedException, IOException{
		
		// The shell test always echoes exactly one of two lines, so the outcome can be read from
		// the "message" output.
		Map<String, List<String>> result = JCommandUtil.executeCommand(new JCommand("[ -f /etc/yum.repos.d/flux-beta.repo ] && echo \"File exist\" || echo \"File does not exist\""));
		boolean beta = false;
		for(Map.Entry<String, List<String>> entry : result.entrySet()) {			
			String key = entry.getKey();
			List<String> value = entry.getValue();
			
			// contains() compares whole lines, so "File does not exist" does not match "File
			// exist". Any "error" output throws instead of returning a status.
			if(key.equals("message") && value.contains("File exist"))
				beta = true;
			
			if(key.equals("error") && value.size() > 0)
				throw new IOException("Error while executing a command on the terminal");
		}
		
		return beta ? "beta" : "official";
		
		
	}

}
